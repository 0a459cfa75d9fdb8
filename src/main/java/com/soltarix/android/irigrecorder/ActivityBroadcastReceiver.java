/*
 * Forwards every broadcast it receives to the static IRRActivity.handleBroadcast, passing the
 * activity captured at construction along with the intent, so the activity's handler does all the
 * work.
 */
package com.soltarix.android.irigrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityBroadcastReceiver extends BroadcastReceiver {
    final IRRActivity activity;

    ActivityBroadcastReceiver( final IRRActivity activity ) {
        super();
        this.activity = activity;
    }

    /**
     * Hands the received broadcast to the activity.
     */
    @Override
    public final void onReceive( final Context context, final Intent intent ) {
        IRRActivity.handleBroadcast( activity, intent );
    }
}
