/*
 * Runs on the Timer's background thread when the press timer fires, so it hands UnregisterRunnable
 * to runOnUiThread, where preferences and dialogs are handled.
 */
package com.soltarix.android.irigrecorder;

import java.util.TimerTask;

final class MenuLongPressTask extends TimerTask {
    final MenuTouchListener owner;

    MenuLongPressTask( final MenuTouchListener owner ) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.activity.runOnUiThread( new UnregisterRunnable( this ) );
    }
}
