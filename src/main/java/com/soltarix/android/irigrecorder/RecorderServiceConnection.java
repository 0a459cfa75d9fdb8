package com.soltarix.android.irigrecorder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Binds IRRActivity to the audio service and keeps its serviceBound flag current.
 */
final class RecorderServiceConnection implements ServiceConnection {
    final IRRActivity activity;

    RecorderServiceConnection( final IRRActivity activity ) {
        this.activity = activity;
    }

    /**
     * Called to establish the connection to the audio service.
     *
     * @param serviceName Required by android api, but not used here
     * @param serviceBinder Will give us an instance of the service
     */
    @Override
    public final void onServiceConnected( final ComponentName serviceName, final IBinder serviceBinder ) {
        // Called when the connection with the service is established
        final AudioServiceBinder binder = (AudioServiceBinder)serviceBinder;
        // The cast assumes the service returns an AudioServiceBinder. The service and the flag are
        // set before onAudioServiceConnected, so the handler sees a bound service.
        activity.audioService = binder.getService();
        activity.serviceBound = true;
        if ( BuildConfig.DEBUG ) {
            Log.d( activity.logTag, "onServiceConnected: Bound to Service" );
        }
        IRRActivity.onAudioServiceConnected( activity );
    }

    /**
     * Called when the audio service is disconnected.
     *
     * @param serviceName Required by android api, but not used here
     */
    @Override
    public final void onServiceDisconnected( final ComponentName serviceName ) {
        // Called when the service disconnects
        if ( BuildConfig.DEBUG ) {
            Log.d( activity.logTag, "onDisconnect: Unbound Service" );
        }
        // Only the flag is cleared and audioService keeps its old reference, so callers check
        // serviceBound.
        activity.serviceBound = false;
    }
}
