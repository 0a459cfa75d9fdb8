/*
 * The OK button's handler does nothing; the alert dialog closes itself when the button is tapped.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class UnregisterOkListener implements DialogInterface.OnClickListener {
    final UnregisterRunnable parent;

    UnregisterOkListener( final UnregisterRunnable parent ) {
        this.parent = parent;
    }

    @Override
    public final void onClick( final DialogInterface dialog, final int id ) {
    }
}
