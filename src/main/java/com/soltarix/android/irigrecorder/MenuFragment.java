/*
 * Shows the in-app menu as two JavaScript-enabled WebViews inside a ViewFlipper: child 0 holds the
 * main menu, child 1 holds a secondary page, and child 2 is shown for the help event. handleUrl
 * turns URLs with custom schemes such as appevent, appurl, storeurl and buyevent into dialogs,
 * local page loads, external browser intents, purchases or menu toggling. Only the secondary view
 * gets the price and title JavaScript bridges. goToMainMenu either steps back through secondary
 * history or returns to the main page. onResume reloads the home page and replays account or store
 * requests flagged in the ActivityState singleton.
 */
package com.soltarix.android.irigrecorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;

import com.soltarix.android.irigrecorder.adapters.QuickStartGalleryAdapter;
import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.menu.BillingManager;
import com.soltarix.android.irigrecorder.menu.MenuUpdater;
import com.soltarix.android.irigrecorder.menu.TimeoutUtils;
import com.soltarix.android.irigrecorder.view.ActionsBarView;
import com.soltarix.android.irigrecorder.view.LoginDialog;

import java.io.File;

@SuppressLint("SetJavaScriptEnabled")
public class MenuFragment extends Fragment
{
    /**
     * Main menu page, child 0 of menuFlipper; it has no JavaScript bridges.
     */
    private WebView mainWebView;

    /**
     * Sub-page view, child 1 of menuFlipper; it is the only view that gets the iabhelper and
     * titlesetter bridges.
     */
    WebView secondaryWebView;
    ProgressBar mainProgress;
    ProgressBar secondaryProgress;
    private ActionsBarView actionsBar;
    ViewFlipper menuFlipper;
    String logTag = "JS";
    private AppStateManager appState;
    private AppStorage menuFileManager;
    private PriceJsBridge iabHelperInterface;
    /**
     * Starts true; onResume loads the home page only while it is true and otherwise toggles the
     * global menu.
     */
    private boolean menuReady = true;
    IRRActivity activity;
    private View rootView;
    final Handler handler = new Handler();
    /**
     * Set when goToMainMenu reloads the main page and cleared by handleHomePage.
     */
    boolean homePending;
    // Held while the registration reply is awaited; the HTTP client holds it only weakly.
    ServerResponseCallback registrationReply;
    /**
     * Fixed offline notice in grey on black, telling the user an internet connection is needed.
     */
    String errorPageHtml =
        "<!doctype html>" +
        "<html>" +
        "    <head>" +
        "        <title>Error</title>" +
        "        <style type=\"text/css\">" +
        "            body {" +
        "                background-color: #000000;" +
        "                color: #B9BDB6;" +
        "            }" +
        "            " +
        "            #main {" +
        "                margin-top: 70px;" +
        "                width: 70%;" +
        "                margin-left: auto;" +
        "                margin-right: auto;" +
        "                text-align: center;" +
        "            }                    </style>" +
        "    </head>    <body>" +
        "        <div id=\"main\">" +
        "            <h2>" +
        "                You need to be connected to the internet to perform this operation." +
        "            </h2>" +
        "        </div>" +
        "    " +
        "</body></html>";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = (IRRActivity) getActivity();
        menuFileManager = AppStorage.getInstance(activity);
        appState = AppStateManager.getInstance(activity);
        // The menu zip is deleted on every fragment creation, before any view exists.
        deleteMenuFiles();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        menuFlipper = (ViewFlipper) rootView.findViewById(R.id.global_menu_flipper);
        actionsBar = (ActionsBarView) rootView.findViewById(R.id.actions_bar_main);
        actionsBar.alternativeBackground();
        actionsBar.rightButton.setVisibility(View.GONE);
        mainWebView = (WebView) rootView.findViewById(R.id.menu_web_view);
        secondaryWebView = (WebView) rootView.findViewById(R.id.menu_secondary_web_view);
        mainProgress = (ProgressBar) rootView.findViewById(R.id.menu_web_view_progress);
        secondaryProgress = (ProgressBar) rootView.findViewById(R.id.menu_secondary_web_view_progress);
        final Gallery g = (Gallery) rootView.findViewById(R.id.gallery);
        g.setAdapter(new QuickStartGalleryAdapter(activity));
        // Both views run page scripts, but only the secondary view may open windows from script
        // without a user gesture.
        mainWebView.getSettings().setJavaScriptEnabled(true);
        secondaryWebView.getSettings().setJavaScriptEnabled(true);
        secondaryWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mainWebView.setBackgroundColor(Color.TRANSPARENT);
        secondaryWebView.setBackgroundColor(Color.TRANSPARENT);
        secondaryWebView.clearHistory();
        iabHelperInterface = new PriceJsBridge(this);
        // These names become the window globals that scripts in the secondary page call.
        secondaryWebView.addJavascriptInterface(iabHelperInterface, "iabhelper");
        secondaryWebView.addJavascriptInterface(new TitleSetterJsBridge(this), "titlesetter");
        // Both views use PageWebViewClient, each with its own instance tied to this fragment.
        mainWebView.setWebViewClient(new PageWebViewClient(this));
        secondaryWebView.setWebViewClient(new PageWebViewClient(this));
        mainWebView.setWebChromeClient(new MenuWebChromeClient(this));
        secondaryWebView.setWebChromeClient(new MenuProgressChromeClient(this));
        // Start on the main menu page.
        menuFlipper.setDisplayedChild(0);
        // Billing events reach this fragment through MenuScriptCallback, registered on the helper
        // held by the ActivityState singleton.
        ActivityState.getInstance().getHelper().setListener(new MenuScriptCallback(this));
        return rootView;
    }

    // Loads the given url into the secondary web view and slides it in
    void showSecondaryPage(String url)
    {
        secondaryWebView.loadUrl(url);
        menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
        menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
        // Index 1 is the secondary page; the animations are set before the switch so they apply to
        // it.
        menuFlipper.setDisplayedChild(1);
    }

    /**
     * Routes a navigation url by its scheme and authority. The url must have a scheme, and the
     * appevent, http and https branches also need an authority, because both are used without null
     * checks. Returns true except for unknown schemes, the http closebrowser host and hosts ending
     * in the store domain, which return false.
     */
    boolean handleUrl(String url)
    {
        boolean result = true;
        Uri parsedUrl = Uri.parse(url);
        String scheme = parsedUrl.getScheme();
        String authority = parsedUrl.getAuthority();
        String path = parsedUrl.getPath();

        if (scheme.equals("appevent"))
        {
            if (authority.equals("userreg"))
            {
                LoginDialog loginDialog = new LoginDialog();
                loginDialog.setListener(new LoginListener(this));
                loginDialog.show(getActivity().getSupportFragmentManager(), "LoginDialog");
            }
            else if (authority.equals("account"))
            {
                showAccountDialog();
            }
            else if (authority.equals("settings"))
            {
                activity.goToSettings();
            }
            else if (authority.equals("info"))
            {
                secondaryWebView.loadUrl("file:///android_asset/infolegal.html");
                menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
                menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                menuFlipper.setDisplayedChild(1);
            }
            else if (authority.equals("helpmenu"))
            {
                loadLocalPage(path);
            }
            else if (authority.equals("help"))
            {
                menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
                menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                menuFlipper.setDisplayedChild(2);
            }
            else if (authority.equals("usermanual"))
            {
                // The manual requires a stored user id; without one, a dialog offers registration
                // through AccountPageListener.
                if (AppInfo.getStoredUserId(activity) != null)
                {
                    ProgressDialog connectingDialog = new ProgressDialog(activity);
                    connectingDialog.setTitle("User Manual");
                    connectingDialog.setMessage("Checking for internet connection");
                    connectingDialog.setIndeterminate(true);
                    connectingDialog.show();
                    // The open progress dialog is handed to TimeoutUtils through ManualHandler.
                    TimeoutUtils.startTimeout(new ManualHandler(this, connectingDialog));
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage("Please register iRig Recorder to open the manual");
                    builder.setNeutralButton("Register",
                            new AccountPageListener(this));
                    builder.setNegativeButton("Cancel", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
            else if (authority.equals("closebrowser"))
            {
                activity.toggleGlobalMenu(mainWebView);
            }
            else if (authority.equals("PRODREG"))
            {
                // Runs script inside the secondary page; USERREQ, EXIT, APPREG, HWREG and UNAME
                // must exist in that page's scope, or the call fails there with a reference error.
                secondaryWebView.loadUrl("javascript: window.HTMLOUT.registrationCallback(USERREQ,EXIT,APPREG,HWREG,UNAME);");
            }
            }
            else if (scheme.equalsIgnoreCase("browsers"))
            {
                String replaced = url.replace("browsers", "https");
                openExternalUrl(replaced);
            }
            else if (scheme.equalsIgnoreCase("browser"))
            {
                // Same rewrite for the browser scheme, this time to http.
                String replaced = url.replace("browser", "http");
                openExternalUrl(replaced);
            }
            else if (scheme.equals("appurl"))
            {
                loadLocalPage(authority);
            }
            else if (scheme.equals("storeurl"))
            {
                MenuUpdater updater = new MenuUpdater(activity, null);
                String menuDir = updater.menuDir("menu_store") + "/" + authority;
                secondaryWebView.loadUrl("file://" + menuDir);
                menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
                menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                menuFlipper.setDisplayedChild(1);
            }
            else if (scheme.equalsIgnoreCase("buyevent"))
            {
                BillingManager helper = ActivityState.getInstance().getHelper();
                // The authority is passed as the identifier of the item to buy.
                helper.purchaseItem(authority);
            }
            else if (scheme.equalsIgnoreCase("registeredbuyevent"))
            {
                // Opens account.html, which loadLocalPage replaces with an already-registered
                // notice when a user id is stored.
                loadLocalPage("account.html");
            }
            else if (scheme.equals("http") || scheme.equals("https"))
            {
                if (authority.equals("closebrowser"))
                {
                    activity.toggleGlobalMenu(mainWebView);
                    // Hides the menu and returns false; hosts ending in the store domain also
                    // return false without any further action.
                    result = false;
                }
                else if (authority.endsWith("ikstore.com"))
                {
                    result = false;
                }
            }
            else
            {
                result = false;
            }
            return result;
    }

    /**
     * For a registered user, account.html gives a notice instead of the page. Every other name
     * loads from the menu_app folder into the secondary view, which then slides in; this includes
     * account.html when no user is registered. Names are matched exactly with contentEquals.
     */
    void loadLocalPage(String file)
    {
        if (file.contentEquals("account.html") &&  AppInfo.getStoredUserId(activity) != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("iRig Recorder is already registered.");
            builder.setPositiveButton("OK", null);
            builder.create().show();
        }
        else
        {
            MenuUpdater updater = new MenuUpdater(activity, null);
            String menuDir = updater.menuDir("menu_app") + "/" + file;
            String url = "file://" + menuDir;
            secondaryWebView.loadUrl(url);
            menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_in));
            menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            menuFlipper.setDisplayedChild(1);
        }
    }

    void openExternalUrl(String url)
    {
        Uri uri = Uri.parse(url);
        if (uri != null)
        {
            // Hands the url to whichever activity handles ACTION_VIEW for it.
            Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
            this.startActivity(browseIntent);
        }
    }

    /**
     * When unregistered, shows a progress dialog and hands it to TimeoutUtils through
     * RegistrationHandler. When registered, shows a non-cancelable notice naming the stored user
     * id, closed only with OK.
     */
    final void showAccountDialog()
    {
        String userId = AppInfo.getStoredUserId(activity);
        if (userId == null)
        {
            ProgressDialog connectingDialog = new ProgressDialog(activity);
            connectingDialog.setTitle("Account");
            connectingDialog.setMessage("Checking for internet conneciton");
            connectingDialog.setIndeterminate(true);
            connectingDialog.show();
            TimeoutUtils.startTimeout(new RegistrationHandler(this, connectingDialog));
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("iRig Recorder is already registered to " + userId)
                    .setCancelable(false)
                    .setPositiveButton("OK", new NoOpDialogListener(this));
            builder.create().show();
        }
    }


    public void deleteMenuFiles()
    {
        String menuZipPath = menuFileManager.getAppMenuZipPath();
        // File.delete returns false when the zip is absent; the result is ignored.
        new File(menuZipPath).delete();
    }

    /**
     * Back handling. While the secondary page shows and has history, it steps back and stays on
     * child 1. Otherwise the main page reloads, secondary history is cleared and the flipper
     * returns to child 0. Returns true only when child 0 was already showing.
     */
    public boolean goToMainMenu(View view)
    {
        boolean result = false;
        if (secondaryWebView != null
                && secondaryWebView.getVisibility() == View.VISIBLE
                && secondaryWebView.canGoBack())
        {
            secondaryWebView.goBack();
            menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_slide_out));
            menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            menuFlipper.setDisplayedChild(1);
        }
        else
        {
            mainWebView.reload();
            homePending = true;
            secondaryWebView.clearHistory();
            if (menuFlipper.getDisplayedChild() != 0)
            {
                menuFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.left_slide_in));
                menuFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
                menuFlipper.setDisplayedChild(0);
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    // Called once the reloaded home page has finished loading
    static void handleHomePage(MenuFragment fragment)
    {
        fragment.homePending = false;
    }

    public boolean isMenuReady()
    {
        return menuReady;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A false menuReady skips loading and toggles the global menu instead.
        if (!menuReady)
        {
            activity.toggleGlobalMenu(null);
        }
        else
        {
            MenuUpdater updater = new MenuUpdater(activity, null);
            String menuDir = updater.menuDir("menu_app") + "/" + "home.html";
            // Falls back to a remote page when the downloaded home.html is missing.
            if (new File(menuDir).exists())
            {
                mainWebView.loadUrl("file://" + menuDir);
            }
            else
            {
                mainWebView.loadUrl("http://www.google.com");
            }
        }
        // Each flag is cleared before handleUrl so its request runs once. When both are set, the
        // store page loads second and is the one left in the secondary view.
        if (ActivityState.getInstance().monitoring)
        {
            ActivityState.getInstance().monitoring = false;
            handleUrl("appurl://account.html");
        }
        if (ActivityState.getInstance().sessionActive)
        {
            ActivityState.getInstance().sessionActive = false;
            handleUrl("appurl://store.html");
        }
    }
}
