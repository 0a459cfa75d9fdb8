package com.soltarix.android.irigrecorder.exceptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper's inventory: the purchased SKUs and the details of the
 * SKUs asked for.
 */
public final class Inventory {
	private final List<String> purchasedSkus;
	private final List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();

	Inventory(List<String> purchasedSkus) {
		this.purchasedSkus = purchasedSkus;
	}

	public List<String> getPurchasedSkus() {
		return purchasedSkus;
	}

	public List<SkuDetails> getSkuDetailsList() {
		return skuDetailsList;
	}
}
