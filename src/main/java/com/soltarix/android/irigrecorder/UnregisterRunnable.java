/*
 * Runs on the UI thread after the long-press timer fires: it removes the stored user name from the
 * default preferences, so getStoredUserId then returns null, and shows a notice that only its OK
 * button can close.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltarix.android.irigrecorder.menu.AppStorage;

final class UnregisterRunnable implements Runnable {
    final MenuLongPressTask task;

    UnregisterRunnable( final MenuLongPressTask task ) {
        this.task = task;
    }

    @Override
    public final void run() {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( task.owner.activity.activity );
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove( AppStorage.PREF_USERNAME );
        // commit writes synchronously, so the name is gone before the notice appears.
        editor.commit();
        final AlertDialog.Builder builder = new AlertDialog.Builder( task.owner.activity.activity );
        builder.setMessage( "iRig Recorder unregistered" )
                .setCancelable( false )
                .setPositiveButton( "OK", new UnregisterOkListener( this ) );
        final AlertDialog ad = builder.create();
        ad.show();
        // Clearing the flag stops the coming ACTION_UP in MenuTouchListener from also toggling the
        // global menu.
        task.owner.longPressTriggered = false;
    }
}
