package com.soltarix.android.irigrecorder;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

final class MenuTouchListener implements View.OnTouchListener {
    final IRRActivity activity;
    /**
     * True from the press until release or unregistration. On release, true means the press counts
     * as a short press.
     */
    boolean longPressTriggered;

    // Keeps track of long presses of global menu button
    Timer pressTimer;

    MenuTouchListener( final IRRActivity activity ) {
        this.activity = activity;
        longPressTriggered = false;
    }

    /**
     * Detects global menu button long and short presses.
     * If short press, show menu.
     * If long press, trigger unregistration.
     */
    @Override
    public final boolean onTouch( final View view, final MotionEvent event ) {
        switch ( event.getAction() ) {
        case MotionEvent.ACTION_DOWN:
            if ( BuildConfig.DEBUG ) {
                Log.d( activity.logTag, "onTouch: ACTION_DOWN" );
            }
            if ( !longPressTriggered ) {
                pressTimer = new Timer();
                // Holding for 10000 ms (10 s) runs the unregistration task.
                pressTimer.schedule( new MenuLongPressTask( this ), 10000L );
                longPressTriggered = true;
            }
            break;
        case MotionEvent.ACTION_UP:
            if ( BuildConfig.DEBUG ) {
                Log.d( activity.logTag, "onTouch: ACTION_UP" );
            }
            pressTimer.cancel();
            pressTimer = null;
            // Still true only if the long-press task has not reset it, so a long press does not
            // also toggle the menu.
            if ( longPressTriggered ) {
                activity.toggleGlobalMenu( view );
            }
            longPressTriggered = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            // A gesture taken over by a parent ends the press without toggling the menu.
            pressTimer.cancel();
            pressTimer = null;
            longPressTriggered = false;
            break;
        default:
            break;
        }
        // Returning true consumes every event, so the view's own click handling does not run.
        return true;
    }
}
