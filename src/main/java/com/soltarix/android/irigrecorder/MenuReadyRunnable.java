/*
 * Marks the menu ready and, if menuWaiting is set, shows the pending menu, closes the progress
 * dialog and toggles the menu with no view.
 */
package com.soltarix.android.irigrecorder;

final class MenuReadyRunnable implements Runnable {
    final MenuReadyCallback callback;

    MenuReadyRunnable( final MenuReadyCallback callback ) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.activity.isMenuReady = true;
        if ( this.callback.activity.menuWaiting ) {
            this.callback.activity.showPendingMenu();
            this.callback.activity.menuProgressDialog.dismiss();
            this.callback.activity.toggleGlobalMenu( null );
        }
    }
}
