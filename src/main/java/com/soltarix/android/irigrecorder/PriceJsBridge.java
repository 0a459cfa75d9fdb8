/*
 * Exposes getPrices to page script, passing the price string it is given to the billing helper's
 * inventory query.
 */
package com.soltarix.android.irigrecorder;

import android.webkit.JavascriptInterface;

final class PriceJsBridge {
	private MenuFragment fragment;

	PriceJsBridge(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@JavascriptInterface
	public void getPrices(String prices) {
		ActivityState.getInstance().getHelper().queryInventory(prices);
	}
}
