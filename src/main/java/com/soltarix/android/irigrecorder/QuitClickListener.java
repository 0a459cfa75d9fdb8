/*
 * Tapping Quit calls System.exit(0), which ends the whole process, not just the activity.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class QuitClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable parent;

    QuitClickListener( final ErrorDialogRunnable parent ) {
        this.parent = parent;
    }

    @Override
    public final void onClick( final DialogInterface dialog, final int id ) {
        System.exit( 0 );
    }
}
