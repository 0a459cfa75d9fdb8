/*
 * Handles the end of a purchase flow. It clears busy first, so a failed purchase can be retried;
 * failures are only logged and never reach the BillingListener. On success it queries inventory
 * again, so purchasedSkus gains the new item and the listener later gets onInventoryLoaded.
 */
package com.soltarix.android.irigrecorder.menu;

import com.soltarix.android.irigrecorder.exceptions.IabResult;
import com.soltarix.android.irigrecorder.exceptions.Purchase;
import com.soltarix.android.irigrecorder.exceptions.PurchaseFinishedListener;

final class PurchaseListener
  implements PurchaseFinishedListener
{
  final BillingManager owner;

  PurchaseListener(BillingManager paramBillingManager)
  {
    this.owner = paramBillingManager;
  }

  @Override
  public final void onPurchaseFinished(IabResult paramIabResult, Purchase paramPurchase)
  {
    this.owner.busy = false;
    new StringBuilder("Purchase finished: ").append(paramIabResult).append(", purchase: ").append(paramPurchase);
    if (paramIabResult.isFailure())
    {
      BillingManager.logError("Error purchasing: " + paramIabResult);
      return;
    }
    // busy was cleared above, so this query is not dropped.
    this.owner.queryInventory(null);
    if (this.owner.listener != null)
    {
      BillingListener localBillingListener = this.owner.listener;
    }
  }
}
