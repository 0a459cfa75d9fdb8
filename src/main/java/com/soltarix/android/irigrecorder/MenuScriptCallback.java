/*
 * Billing listener for a menu fragment: once the inventory loads it runs the billing helper's
 * price-list and purchased-item scripts in the secondary web view, followed by populate_page();
 * errors appear in an alert with an OK button.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;

import com.soltarix.android.irigrecorder.menu.BillingListener;

final class MenuScriptCallback implements BillingListener {
    final MenuFragment fragment;

    MenuScriptCallback( final MenuFragment fragment ) {
        this.fragment = fragment;
    }

    @Override
    public final void onInventoryLoaded() {
        final StringBuilder sb = new StringBuilder();
        sb.append( " javascript: " );
        sb.append( ActivityState.getInstance().getHelper().getPriceListForJavascript() );
        sb.append( " " );
        sb.append( ActivityState.getInstance().getHelper().getPurchasedItemsForJavascript() );
        sb.append( " populate_page();" );
        fragment.secondaryWebView.loadUrl( sb.toString().trim() );
    }

    /**
     * Informs the user that an error has occurred
     *
     * @param message Error message to display
     */
    @Override
    public final void onError( final String message ) {
        final AlertDialog.Builder builder = new AlertDialog.Builder( fragment.getActivity() );
        builder.setMessage( message );
        // A null listener means OK just closes the alert.
        builder.setNeutralButton( "OK", null );
        builder.create().show();
    }
}
