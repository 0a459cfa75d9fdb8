package com.soltarix.android.irigrecorder.exceptions;

/**
 * Stand-in for the in-app billing helper's inventory query callback.
 */
public interface QueryInventoryListener {
	void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
