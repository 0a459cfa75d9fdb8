/*
 * Shows an alert with the stored title and message that back presses and outside touches cannot
 * close, so the user must tap Quit, or Buy Now when that button was added.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;

final class ErrorDialogRunnable implements Runnable {
    final IRRActivity activity;
    final String title;
    final String message;
    final boolean cancelable;

    ErrorDialogRunnable( final IRRActivity activity, final String title, final String message, final boolean cancelable ) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public final void run() {
        // show an alert
        final AlertDialog.Builder builder = new AlertDialog.Builder( activity );

        builder.setTitle( this.title );

        builder.setMessage( this.message );

        builder.setCancelable( false );

        // The cancelable flag only decides whether Buy Now appears; the dialog itself is
        // non-cancelable either way.
        if ( this.cancelable ) {
            builder.setPositiveButton( "Buy Now", new BuyNowClickListener( this ) );
        }

        builder.setNegativeButton( "Quit", new QuitClickListener( this ) );
        builder.create().show();
    }
}
