package com.soltarix.android.irigrecorder.exceptions;

/**
 * Stand-in for the in-app billing helper's purchase flow callback. The purchase is null on failure.
 */
public interface PurchaseFinishedListener {
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
