/*
 * Robolectric tests that reach the vendor's web service features from a fresh start of the
 * activity, plus shared helpers that MenuRulesTest reuses. The host's server answers menu, router
 * and announcement requests. The helpers find shown alerts by text, tap the menu button with touch
 * events, follow WebView links through the page's client, and build file URLs of the menu pages.
 * State is read through the static IRRActivity.currentFragment and the stored user name, which
 * tests set directly to pick a branch. Waits are idle loops with timeouts, so timing windows are
 * checked by when an alert first appears.
 */
package com.soltarix.android.irigrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.soltarix.android.irigrecorder.menu.AppStorage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The jobs that talk to the vendor's web services, each from the app's start, driven through the views. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	final AppHost host = new AppHost();
	/**
	 * Set by tests that start the host here; the static helpers take the activity as a parameter
	 * instead.
	 */
	IRRActivity activity;

	@After
	public void stop() throws Exception {
		host.stop();
	}

	/** The shown alert (not a progress dialog) whose texts hold the given text, or null. */
	static AlertDialog alert(String text) {
		// ProgressDialog extends AlertDialog, so it is excluded explicitly. A match in the
		// window's texts or in the title counts, and the first shown match is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& (AppHost.texts(d.getWindow().getDecorView()).toString().contains(text)
					|| String.valueOf(shadowOf(d).getTitle()).contains(text)))
				return (AlertDialog) d;
		return null;
	}

	static AlertDialog awaitAlert(final String text, long ms) throws Exception {
		// The wait's result is ignored, so this returns null on timeout instead of failing; with
		// assertNull it proves an alert stays away for a window.
		AppHost.idleUntil(() -> alert(text) != null, ms);
		return alert(text);
	}

	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The 100 ms idle lets the click's handlers run before the caller checks the outcome.
		AppHost.idle(100);
	}

	/** A tap on the global menu button, as a finger makes it. */
	static void tapMenuButton(IRRActivity activity) {
		View button = activity.findViewById(R.id.global_menu_button);
		long t = SystemClock.uptimeMillis();
		// A DOWN and an UP 50 ms apart at (1, 1), dispatched straight to the button so its touch
		// handling sees a whole tap.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.idle(200);
	}

	static MenuFragment awaitMenu() throws Exception {
		// currentFragment is static on IRRActivity, so this polls it for up to 5 s.
		assertTrue(AppHost.idleUntil(() -> IRRActivity.currentFragment instanceof MenuFragment, 5000));
		return (MenuFragment) IRRActivity.currentFragment;
	}

	/** The menu opened once the updater is done (MenuRulesTest asks before it is). */
	static MenuFragment openMenu(IRRActivity activity) throws Exception {
		// Waits up to 30 s for the updater to set isMenuReady, so the tap opens the menu directly
		// instead of the waiting dialog.
		assertTrue(AppHost.idleUntil(() -> activity.isMenuReady, 30000));
		tapMenuButton(activity);
		return awaitMenu();
	}

	MenuFragment openMenu() throws Exception {
		activity = host.start();
		return openMenu(activity);
	}

	/** A link of a page followed as a WebView does: the client may take it, else the view loads it. */
	static boolean follow(WebView view, String url) {
		// True when the page's client handles the scheme itself, as with storeurl; otherwise the
		// view loads the URL and it becomes the last loaded one.
		boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		if (!taken) view.loadUrl(url);
		AppHost.idle(100);
		return taken;
	}

	static WebView main(MenuFragment menu) {
		return (WebView) menu.getView().findViewById(R.id.menu_web_view);
	}

	static String shown(WebView view) {
		return shadowOf(view).getLastLoadedUrl();
	}

	static String menuFile(IRRActivity activity, String name) {
		return "file://" + activity.getFilesDir().getAbsolutePath() + "/irigrecorder/" + name;
	}

	static void setUser(IRRActivity activity, String user) {
		// Writing null removes the key, which is how tests choose the unregistered branches.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(AppStorage.PREF_USERNAME, user).commit();
	}

	@Test
	public void licenceRefusesWithBuyNowAndAppWorksBehind() throws Exception {
		activity = host.start();
		// The licence alert must appear within 2 s of start, and it stays open while the menu is
		// used behind it.
		AlertDialog dialog = awaitAlert("is not licensed yet", 2000);
		assertEquals("Quit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		tapMenuButton(activity);
		awaitMenu();
		assertEquals("Buy Now", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The store page is built from the app's own package name.
		assertEquals("market://details?id=com.soltarix.android.irigrecorder", store.getDataString());
	}

	@Test
	public void globalMenuShowsHomeAndItsLinks() throws Exception {
		MenuFragment menu = openMenu();
		String home = menuFile(activity, "menu_app/home.html");
		assertTrue(new File(home.substring(7)).exists());
		assertEquals(home, shown(main(menu)));
		// Info loads the bundled asset page in the secondary view and flips to child 1; back
		// returns to child 0.
		follow(main(menu), "appevent://info");
		assertEquals("file:///android_asset/infolegal.html", shown(menu.secondaryWebView));
		assertEquals(1, menu.menuFlipper.getDisplayedChild());
		activity.onBackPressed();
		assertEquals(0, menu.menuFlipper.getDisplayedChild());
		// Help flips to child 2, and the two backs after it end on the recordings fragment.
		follow(main(menu), "appevent://help");
		assertEquals(2, menu.menuFlipper.getDisplayedChild());
		activity.onBackPressed();
		activity.onBackPressed();
		AppHost.idle(200);
		assertTrue(IRRActivity.currentFragment instanceof RecordingsFragment);
		tapMenuButton(activity);
		// The settings link leaves the menu for the Setup tab and fragment.
		follow(main(awaitMenu()), "appevent://settings");
		assertEquals("Setup", ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(IRRActivity.currentFragment instanceof SetupFragment);
		// Tapping again while the menu shows returns to the fragment shown before it, here Setup
		// and not recordings.
		tapMenuButton(activity);
		awaitMenu();
		tapMenuButton(activity);
		assertTrue(IRRActivity.currentFragment instanceof SetupFragment);
	}

	@Test
	public void holdingMenuButtonTenSecondsUnregisters() throws Exception {
		activity = host.start();
		setUser(activity, "user");
		View button = activity.findViewById(R.id.global_menu_button);
		long t = SystemClock.uptimeMillis();
		// A press the parent takes over (cancelled) counts for nothing.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// Two idle seconds after the cancel must not count toward a hold.
		AppHost.idle(2000);
		t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The hold is timed by idling: no alert within 9 s, then the unregistered alert within the
		// next 3 s, so it fires between about 9 and 12 s of holding.
		assertNull(awaitAlert("unregistered", 9000));
		assertTrue(awaitAlert("iRig Recorder unregistered", 3000) != null);
		// The UP comes 10.5 s after the DOWN; after it the stored user is gone and the recordings
		// fragment shows.
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 10500, MotionEvent.ACTION_UP, 1, 1, 0));
		AppHost.idle(300);
		assertNull(AppInfo.getStoredUserId(activity));
		assertTrue(IRRActivity.currentFragment instanceof RecordingsFragment);
	}

	@Test
	public void loginRegistersWithTheServer() throws Exception {
		MenuFragment menu = openMenu();
		// The appurl scheme opens a menu page in the secondary view.
		follow(main(menu), "appurl://account.html");
		assertEquals(menuFile(activity, "menu_app/account.html"), shown(menu.secondaryWebView));
		follow(menu.secondaryWebView, "appevent://userreg");
		// The login dialog's view holds the name field, the password field and the submit button
		// as its first three children, in that order.
		ViewGroup form = (ViewGroup) activity.getSupportFragmentManager().findFragmentByTag("LoginDialog").getView();
		((EditText) form.getChildAt(0)).setText("user");
		((EditText) form.getChildAt(1)).setText("secret");
		form.getChildAt(2).performClick();
		// Success stores the entered name as the user id.
		assertTrue(awaitAlert("Registration successful", 5000) != null);
		assertEquals("user", AppInfo.getStoredUserId(activity));
	}

	@Test
	public void userManualOpensForRegisteredUser() throws Exception {
		MenuFragment menu = openMenu();
		setUser(activity, "user");
		follow(main(menu), "appevent://usermanual");
		// The manual's router URL loads only after the connectivity check, so this polls up to 4
		// s; the assertion after it fails if it never came.
		AppHost.idleUntil(() -> String.valueOf(shown(menu.secondaryWebView)).contains("R=USERMAN"), 4000);
		assertTrue(shown(menu.secondaryWebView).startsWith(AppInfo.routerUrl + "?R=USERMAN&"));
		assertEquals(1, menu.menuFlipper.getDisplayedChild());
	}

	@Test
	public void storeFillsPricesAndUnpaidPurchaseUnlocksNothing() throws Exception {
		MenuFragment menu = openMenu();
		// The home page's link to the store package's page; the menu page itself stays.
		assertTrue(follow(main(menu), "storeurl://store.html"));
		assertEquals(menuFile(activity, "menu_store/store.html"), shown(menu.secondaryWebView));
		assertEquals(menuFile(activity, "menu_app/home.html"), shown(main(menu)));
		// The page's init() hands its products to the bridge.
		Object bridge = shadowOf(menu.secondaryWebView).getJavascriptInterface("iabhelper");
		// The bridge's class is not named here, so getPrices is called by reflection with the
		// page's comma-separated product list.
		bridge.getClass().getMethod("getPrices", String.class).invoke(bridge, "waveformeditor,processorsbundle,allfunctionalities");
		AppHost.idle(200);
		String script = shown(menu.secondaryWebView);
		assertTrue(script, script.startsWith("javascript:") && script.endsWith("populate_page();"));
		// Names and prices alternate in the array, two slots per product, so the third product
		// fills indices 4 and 5.
		assertTrue(script, script.contains("app_data_products_prices[0]='waveformeditor'; app_data_products_prices[1]='$1.99';"));
		assertTrue(script, script.contains("app_data_products_prices[4]='allfunctionalities'; app_data_products_prices[5]='$1.99';"));
		follow(menu.secondaryWebView, "buyevent://waveformeditor");
		// A buy link with no completed payment leaves the feature locked.
		assertFalse(ActivityState.getInstance().getHelper().hasWaveformEditor());
		follow(menu.secondaryWebView, "registeredbuyevent://registrationbundle");
		// A registered-buy link with no stored user leads to the account page.
		assertEquals(menuFile(activity, "menu_app/account.html"), shown(menu.secondaryWebView));
	}

	@Test
	public void newerAnnouncementShowsAfterFiveSeconds() throws Exception {
		// The host's server gets two announcements before start, the later-dated one first.
		host.server.addAnnouncement("20990101", "News", "Version 2", "http://127.0.0.1/news", "Read", "Close");
		host.server.addAnnouncement("20980101", "Tips", "Hold to record", "http://127.0.0.1/tips", "Open", "Done");
		activity = host.start();
		// None may show in the first 3.5 s, and the first must then show within 4 s more, so it
		// appears between about 3.5 and 7.5 s.
		assertNull(awaitAlert("News", 3500));
		AlertDialog first = awaitAlert("News", 4000);
		assertEquals("Read", first.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Showing it stores the server's response, which now holds the newer expiry date.
		assertTrue(activity.getSharedPreferences("MyPrefsFile", 0).getString("response", "").contains("20990101"));
		click(first, AlertDialog.BUTTON_NEGATIVE);
		// Dismissing the first with its negative button brings up the second within 1 s; its
		// positive button starts an activity for its link.
		click(awaitAlert("Hold to record", 1000), AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://127.0.0.1/tips", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
