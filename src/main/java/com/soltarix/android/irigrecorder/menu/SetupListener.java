/*
 * Starts the first inventory query once billing setup succeeds. On failure nothing is queried and
 * no BillingListener is notified, so purchasedSkus stays empty.
 */
package com.soltarix.android.irigrecorder.menu;

import com.soltarix.android.irigrecorder.exceptions.IabResult;
import com.soltarix.android.irigrecorder.exceptions.SetupFinishedListener;

final class SetupListener
  implements SetupFinishedListener
{
  final BillingManager owner;

  SetupListener(BillingManager paramBillingManager)
  {
    this.owner = paramBillingManager;
  }

  @Override
  public final void onSetupFinished(IabResult paramIabResult)
  {
    if (!paramIabResult.isSuccess())
    {
      BillingManager.logError("Problem setting up in-app billing: " + paramIabResult);
      return;
    }
    this.owner.queryInventory(null);
  }
}
