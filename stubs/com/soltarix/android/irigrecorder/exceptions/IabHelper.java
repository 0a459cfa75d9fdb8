package com.soltarix.android.irigrecorder.exceptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper (the store's billing service is not served here). It
 * answers unpaid: setup succeeds, the inventory holds no purchase, and every purchase flow fails.
 * Results come back later on the main thread, as the real helper's do.
 */
public final class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/**
	 * The price every asked-for SKU is listed at.
	 */
	static final String PRICE = "$1.99";

	/**
	 * For tests only: the SKUs the inventory reports as purchased. Main code never sets it.
	 */
	static List<String> ownedSkus = new ArrayList<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * Nothing to prepare without a billing service.
	 */
	public void prepare() {
	}

	public void startSetup(final SetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryListener listener) {
		queryInventoryAsync(new ArrayList<String>(), listener);
	}

	/**
	 * Each asked-for SKU gets details with PRICE. No SKU list gives no details.
	 */
	public void queryInventoryAsync(List<String> skus, final QueryInventoryListener listener) {
		final Inventory inventory = new Inventory(new ArrayList<String>(ownedSkus));
		for (String sku : skus)
			inventory.getSkuDetailsList().add(new SkuDetails(sku, PRICE));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	/**
	 * Always fails: there is no store to buy from.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, String itemType, final PurchaseFinishedListener listener, String extraData) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
			}
		});
	}

	/**
	 * No purchase activity is ever started, so no result is ours.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
