/*
 * Chrome client for a menu fragment's web view that logs JavaScript console messages and alerts in
 * debug builds and confirms each alert without showing a dialog; unlike MenuProgressChromeClient
 * it ignores load progress.
 */
package com.soltarix.android.irigrecorder;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class MenuWebChromeClient extends WebChromeClient {
    final MenuFragment fragment;

    MenuWebChromeClient( final MenuFragment fragment ) {
        super();
        this.fragment = fragment;
    }

    /** Outputs JavaScript console messages to Android log */
    @Override
    public final boolean onConsoleMessage( final ConsoleMessage cm ) {
        if ( BuildConfig.DEBUG ) {
            Log.d( fragment.logTag, cm.message() + " -- From line " + cm.lineNumber() + " of "
                    + cm.sourceId() );
        }
        // Returning true marks the message handled so the WebView does not log it itself.
        return true;
    }

    /** Logs JavaScript alerts and confirms them */
    @Override
    public final boolean onJsAlert( final WebView view, final String url, final String message,
                                    final JsResult result ) {
        if ( BuildConfig.DEBUG ) {
            Log.d( fragment.logTag, "url=" + url + " || message=" + message );
        }
        // Confirming lets the script that raised the alert continue at once.
        result.confirm();
        return true;
    }
}
