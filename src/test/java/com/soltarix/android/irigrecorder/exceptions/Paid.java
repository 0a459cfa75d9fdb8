package com.soltarix.android.irigrecorder.exceptions;

/** Test-only: the SKUs (without the package prefix) the billing stand-in reports as bought; none is unpaid. */
public final class Paid {
	public static void set(String... skus) {
		IabHelper.ownedSkus.clear();
		for (String sku : skus) IabHelper.ownedSkus.add("com.soltarix.android.irigrecorder." + sku);
	}
}
