/*
 * Callbacks BillingManager delivers after an inventory load or a failed query.
 */
package com.soltarix.android.irigrecorder.menu;

public abstract interface BillingListener
{
  public abstract void onInventoryLoaded();

  public abstract void onError(String paramString);
}
