package com.soltarix.android.irigrecorder.exceptions;

/** Test-only: sets the billing stand-in's inventory to paid or unpaid. */
public final class Paid {
	public static void set(boolean paid) {
		IabHelper.ownedSkus.clear();
		if (paid) IabHelper.ownedSkus.add("com.soltarix.android.irigrecorder.allfunctionalities");
	}
}
