package com.soltarix.android.irigrecorder.exceptions;

/**
 * Stand-in for the in-app billing helper's setup callback.
 */
public interface SetupFinishedListener {
	void onSetupFinished(IabResult result);
}
