/*
 * Handles headset plug broadcasts by passing the plugged state to activity.onJack; a broadcast
 * with any other action is ignored.
 */
package com.soltarix.android.irigrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class HeadsetPlugReceiver extends BroadcastReceiver {
    final IRRActivity activity;

    HeadsetPlugReceiver( final IRRActivity activity ) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onReceive( final Context context, final Intent intent ) {
        // get headset
        boolean hasIntent = false;
        // compareTo equal to zero means the action string matches exactly.
        if ( intent.getAction().compareTo( "android.intent.action.HEADSET_PLUG" ) == 0 ) {
            hasIntent = true;
        }
        if ( BuildConfig.DEBUG ) {
            Log.d( activity.logTag, "hasIntent " + hasIntent );
        }
        if ( hasIntent ) {
            // A nonzero "state" extra means plugged in; a missing extra defaults to 0 and counts
            // as unplugged.
            final boolean headSetState = ( intent.getIntExtra( "state", 0 ) != 0 );
            // The microphone flag is only logged in debug builds and does not reach onJack.
            final boolean headSetMic = ( intent.getIntExtra( "microphone", 0 ) != 0 );
            if ( BuildConfig.DEBUG ) {
                Log.d( activity.logTag, "headSetState " + headSetState + " mic " + headSetMic );
            }
            activity.onJack( headSetState );
        }
    }
}
