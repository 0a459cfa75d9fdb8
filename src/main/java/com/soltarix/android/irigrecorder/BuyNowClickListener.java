package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BuyNowClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable parent;

    BuyNowClickListener( final ErrorDialogRunnable parent ) {
        this.parent = parent;
    }

    @Override
    public final void onClick( final DialogInterface dialog, final int id ) {
        // Opens this app's store page. The unlicensed activity is then closed, so buying is the
        // only way on.
        parent.activity.startActivity( new Intent( Intent.ACTION_VIEW,
                Uri.parse( "market://details?id=" + AppInfo.packageName ) ) );
        parent.activity.finish();
    }
}
