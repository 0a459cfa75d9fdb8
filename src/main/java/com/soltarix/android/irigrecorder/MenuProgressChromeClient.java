/*
 * Chrome client for a menu fragment's web view: in debug builds it logs console messages and
 * alerts, it confirms every alert without showing one, and when a load reaches 100 percent while
 * the fragment has a home page pending it clears the history and calls
 * MenuFragment.handleHomePage.
 */
package com.soltarix.android.irigrecorder;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MenuProgressChromeClient extends WebChromeClient {
    final MenuFragment fragment;

    MenuProgressChromeClient( final MenuFragment owner ) {
        super();
        this.fragment = owner;
    }

    /** Outputs JavaScript console messages to Android log */
    @Override
    public final boolean onConsoleMessage( final ConsoleMessage cm ) {
        if ( BuildConfig.DEBUG ) {
            Log.d( fragment.logTag, cm.message() + " -- From line "
                    + cm.lineNumber() + " of " + cm.sourceId() );
        }
        // Returning true marks the message handled, so the WebView does not log it again.
        return true;
    }

    /** Logs JavaScript alerts and confirms them */
    @Override
    public final boolean onJsAlert( final WebView view, final String url, final String message,
                                    final JsResult result ) {
        if ( BuildConfig.DEBUG ) {
            Log.d( fragment.logTag, "url=" + url + " || message=" + message );
        }
        result.confirm();
        return true;
    }

    @Override
    public final void onProgressChanged( final WebView view, final int progress ) {
        if ( progress == 100 ) {
            if ( fragment.homePending ) {
                // Clearing first leaves no back entries behind the home page.
                view.clearHistory();
                MenuFragment.handleHomePage( fragment );
            }
        }

    }
}
