/*
 * Receives inventory results for BillingManager. It first clears the owner's busy flag so new
 * requests are accepted. On failure it passes the result text to the BillingListener's onError. On
 * success it replaces the purchased list, then calls onInventoryLoaded.
 */
package com.soltarix.android.irigrecorder.menu;

import com.soltarix.android.irigrecorder.exceptions.IabResult;
import com.soltarix.android.irigrecorder.exceptions.Inventory;
import com.soltarix.android.irigrecorder.exceptions.QueryInventoryListener;

final class InventoryListener
  implements QueryInventoryListener
{
  final BillingManager owner;

  InventoryListener(BillingManager paramBillingManager)
  {
    this.owner = paramBillingManager;
  }

  @Override
  public final void onQueryInventoryFinished(IabResult paramIabResult, Inventory paramInventory)
  {
    this.owner.busy = false;
    if (paramIabResult.isFailure())
    {
      if (this.owner.listener != null)
        this.owner.listener.onError(paramIabResult.toString());
      BillingManager.logError("Failed to query inventory: " + paramIabResult.getMessage());
      return;
    }
    this.owner.purchasedSkus = paramInventory.getPurchasedSkus();
    // An empty details list leaves the earlier prices in place.
    if (paramInventory.getSkuDetailsList().size() > 0)
      this.owner.prices = paramInventory.getSkuDetailsList();
    new StringBuilder("Purchased item received ").append(this.owner.purchasedSkus.size()).append(" ").append(this.owner.getPurchasedItemsForJavascript());
    new StringBuilder("PriceList item received ").append(this.owner.prices.size()).append(" ").append(this.owner.getPriceListForJavascript());
    if (this.owner.listener != null)
      this.owner.listener.onInventoryLoaded();
  }
}
