/*
 * Wraps the in-app billing helper for a menu that reads purchase state as JavaScript snippets. The
 * constructor starts setup; SetupListener then calls queryInventory, and InventoryListener fills
 * purchasedSkus and prices and notifies the BillingListener. purchaseItem launches a purchase
 * whose PurchaseListener queries inventory again. The busy flag allows one query or purchase at a
 * time: it is set before each request and cleared by the listeners, and requests made while it is
 * set are dropped. Short product names from callers get a package-style prefix, which is stripped
 * again in the JavaScript output.
 */
package com.soltarix.android.irigrecorder.menu;

import android.app.Activity;
import android.content.Intent;

import com.soltarix.android.irigrecorder.AppInfo;
import com.soltarix.android.irigrecorder.exceptions.IabHelper;
import com.soltarix.android.irigrecorder.exceptions.PurchaseFinishedListener;
import com.soltarix.android.irigrecorder.exceptions.QueryInventoryListener;
import com.soltarix.android.irigrecorder.exceptions.SkuDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingManager
{
  private Activity activity;
  BillingListener listener;
  private IabHelper billingHelper;
  /**
   * Replaced as a whole by InventoryListener; holds full prefixed product ids as strings.
   */
  List purchasedSkus = new ArrayList();
  /**
   * SkuDetails from the last inventory result that had any; an empty result keeps the previous
   * list.
   */
  List prices = new ArrayList();
  /**
   * Package-private so that the listener classes can clear it when their callback arrives.
   */
  boolean busy = false;
  /**
   * One listener of each kind is reused for every request.
   */
  QueryInventoryListener inventoryListener = new InventoryListener(this);
  PurchaseFinishedListener purchaseListener = new PurchaseListener(this);

  static void logError(String paramString)
  {
    new StringBuilder("****  Error: ").append(paramString);
  }

  /**
   * Matches the full prefixed id exactly; a null list counts as nothing purchased.
   */
  private boolean isPurchased(String paramString)
  {
    if (this.purchasedSkus == null)
      return false;
    Iterator localIterator = this.purchasedSkus.iterator();
    while (localIterator.hasNext())
      if (((String)localIterator.next()).contentEquals(paramString))
        return true;
    return false;
  }

  /**
   * The helper is prepared and then set up; the first inventory query happens only after
   * SetupListener sees success.
   */
  public BillingManager(Activity paramActivity)
  {
    this.activity = paramActivity;
    this.billingHelper = new IabHelper(paramActivity, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
    this.billingHelper.prepare();
    this.billingHelper.startSetup(new SetupListener(this));
  }

  /**
   * Builds assignments such as " app_data_products_purchased[0]='waveformeditor'; " with
   * consecutive indexes from 0. When a stored user id exists, a 'registrationbundle' entry
   * follows, so two purchases plus a user id fill indexes 0 to 2.
   */
  public final String getPurchasedItemsForJavascript()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = this.purchasedSkus.iterator();
    Integer localInteger = Integer.valueOf(0);
    while (localIterator.hasNext())
    {
      String str2 = ((String)localIterator.next()).replaceFirst("com.soltarix.android.irigrecorder.", "");
      localStringBuilder.append(" app_data_products_purchased[" + localInteger + "]=");
      localStringBuilder.append("'" + str2 + "'; ");
      Integer localInteger2 = Integer.valueOf(1 + localInteger.intValue());
      localInteger = localInteger2;
    }
    String str1 = AppInfo.getStoredUserId(this.activity);
    if (str1 != null)
    {
      localStringBuilder.append(" app_data_products_purchased[" + localInteger + "]=");
      localStringBuilder.append("'registrationbundle'; ");
      Integer.valueOf(1 + localInteger.intValue());
    }
    new StringBuilder("getPurchasedItemsForJavascript ").append(localStringBuilder.toString());
    return localStringBuilder.toString();
  }

  public final void setListener(BillingListener paramBillingListener)
  {
    this.listener = paramBillingListener;
  }

  /**
   * paramString is a comma-separated list of short ids, and each gets the prefix; "a,b" queries
   * the prefixed ids for a and b. Only the whole string is trimmed, so a space after a comma stays
   * in the id. A call made while busy is discarded after the list is built.
   */
  public final void queryInventory(String paramString)
  {
    ArrayList localArrayList = new ArrayList();
    if (paramString != null)
    {
      String[] arrayOfString = paramString.trim().split(",");
      int i = arrayOfString.length;
      int j = 0;
      while (j < i)
      {
        String str = arrayOfString[j];
        localArrayList.add("com.soltarix.android.irigrecorder." + str);
        j++;
      }
    }
    if (this.busy)
      return;
    // A non-empty list asks about those products; otherwise the helper overload without a product
    // list is used.
    if (localArrayList.size() > 0)
    {
      this.busy = true;
      this.billingHelper.queryInventoryAsync(localArrayList, this.inventoryListener);
      return;
    }
    this.busy = true;
    this.billingHelper.queryInventoryAsync(this.inventoryListener);
  }

  /**
   * Must be forwarded from the activity's onActivityResult so that the helper can complete a
   * purchase flow.
   */
  public final boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    return this.billingHelper.handleActivityResult(paramInt1, paramInt2, paramIntent);
  }

  /**
   * Starts an "inapp" purchase with an empty payload; it is ignored while another request is
   * running.
   */
  public final void purchaseItem(String paramString)
  {
    String str = "com.soltarix.android.irigrecorder." + paramString;
    if (this.busy)
      return;
    this.busy = true;
    this.billingHelper.launchPurchaseFlow(this.activity, str, "inapp", this.purchaseListener, "");
  }

  /**
   * The allfunctionalities product unlocks this feature as well as the processors bundle.
   */
  public final boolean hasWaveformEditor()
  {
    if (isPurchased("com.soltarix.android.irigrecorder.allfunctionalities"))
      return true;
    return isPurchased("com.soltarix.android.irigrecorder.waveformeditor");
  }

  public final boolean hasProcessors()
  {
    if (isPurchased("com.soltarix.android.irigrecorder.allfunctionalities"))
      return true;
    return isPurchased("com.soltarix.android.irigrecorder.processorsbundle");
  }

  /**
   * Each product takes two slots: the first holds the short id and the next holds the price, so
   * two products fill indexes 0 to 3.
   */
  public final String getPriceListForJavascript()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = this.prices.iterator();
    int i = 0;
    while (localIterator.hasNext())
    {
      SkuDetails localSkuDetails = (SkuDetails)localIterator.next();
      String str1 = localSkuDetails.getSku().replaceFirst("com.soltarix.android.irigrecorder.", "");
      String str2 = localSkuDetails.getPrice();
      int j = i + 1;
      Object[] arrayOfObject1 = new Object[4];
      arrayOfObject1[0] = Integer.valueOf(i);
      arrayOfObject1[1] = str1;
      arrayOfObject1[2] = Integer.valueOf(j);
      arrayOfObject1[3] = str2;
      localStringBuilder.append(String.format(" app_data_products_prices[%d]='%s'; app_data_products_prices[%d]='%s'; ", arrayOfObject1));
      i = j + 1;
    }
    new StringBuilder("getPriceListForJavascript ").append(localStringBuilder.toString());
    return localStringBuilder.toString();
  }

  /**
   * Leaves billingHelper null, so no other billing method may be called afterwards.
   */
  public final void dispose()
  {
    if (this.billingHelper != null)
      this.billingHelper.dispose();
    this.billingHelper = null;
  }
}
