/*
 * onDone forwards to runOnUiThread so the flag, dialog and menu changes in MenuReadyRunnable run
 * on the UI thread, whatever thread reports completion.
 */
package com.soltarix.android.irigrecorder;

import com.soltarix.android.irigrecorder.menu.SimpleCallback;

final class MenuReadyCallback implements SimpleCallback {
    final IRRActivity activity;

    MenuReadyCallback( final IRRActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onDone() {
        activity.runOnUiThread( new MenuReadyRunnable( this ) );
    }
}
