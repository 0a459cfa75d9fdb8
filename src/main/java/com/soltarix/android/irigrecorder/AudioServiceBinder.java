package com.soltarix.android.irigrecorder;

import android.os.Binder;

/**
 *
 * This class is required for a service binder.
 */
public final class AudioServiceBinder extends Binder {
	
	final AudioService service;

	public AudioServiceBinder(AudioService service) {
		this.service = service;
	}

	/**
	 * Returns the running AudioService instance
	 * @return The running instance of AudioService
	 */
	final AudioService getService() {
		return service;
	}

}
