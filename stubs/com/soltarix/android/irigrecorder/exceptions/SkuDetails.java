package com.soltarix.android.irigrecorder.exceptions;

/**
 * Stand-in for the in-app billing helper's product details: the SKU and its price text.
 */
public final class SkuDetails {
	private final String sku;
	private final String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
