/*
 * Receives the bound AudioService for the splash activity: on connection it stores the service,
 * marks it bound and starts audio initialisation; on disconnect it only clears the bound flag.
 */
package com.soltarix.android.irigrecorder;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SplashServiceConnection implements ServiceConnection {

	final SplashActivity activity;

	SplashServiceConnection(SplashActivity a) {
		this.activity = a;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		AudioServiceBinder binder = (AudioServiceBinder) service;
		
		activity.audioService = binder.getService();
		activity.serviceBound = true;
		
		// Called after audioService and serviceBound are set, so initialisation sees the bound
		// service.
		SplashActivity.initializeAudio(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		activity.serviceBound = false;
	}

}
