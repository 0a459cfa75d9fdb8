/*
 * Keeps app-wide flags, the current activity and view, and one billing helper in a single lazily
 * created instance. The helper is built from whatever the activity field holds at that moment, so
 * activity should be set before initialize or getHelper runs. release disposes the helper and
 * clears it, so the next getHelper call builds a new one.
 */
package com.soltarix.android.irigrecorder;

import android.app.Activity;
import android.view.View;

import com.soltarix.android.irigrecorder.menu.BillingManager;

/**
 * Shared state flags and a lazily created helper, held as a single instance.
 */
public final class ActivityState {
	public boolean sessionActive;
	public boolean abortRequested;
	public boolean paused;
	public boolean taskAborted;
	public boolean audioReady;
	public boolean monitoring;
	public Activity activity;
	public View view;
	private BillingManager helper;

	public static void initialize() {

		ActivityState state = getInstance();
		state.getHelper();
	}

	public static void release() {

		ActivityState state = getInstance();
		if (state.helper != null) {
			state.helper.dispose();
			// Clearing the field lets getHelper rebuild the helper and keeps release from
			// disposing it twice.
			state.helper = null;
		}

	}

	private static ActivityState instance;

	public static ActivityState getInstance() {
		if (instance == null) {
			instance = new ActivityState();
		}
		return instance;
	}

	public final BillingManager getHelper() {
		if (helper == null) {
			helper = new BillingManager(activity);

		}
		return helper;
	}

}
