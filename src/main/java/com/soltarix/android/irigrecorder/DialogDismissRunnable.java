/*
 * Posts a FragmentSwapRunnable to the activity's content view; View.post runs it on the UI thread,
 * where it dismisses the held progress dialog and swaps the fragment, whichever thread calls run.
 */
package com.soltarix.android.irigrecorder;

import android.app.ProgressDialog;

final class DialogDismissRunnable implements Runnable {
    final IRRActivity activity;
    final ProgressDialog dialog;

    DialogDismissRunnable( final IRRActivity activity, final ProgressDialog dialog ) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // Do the rest in UI thread
        activity.activity.findViewById( android.R.id.content )
                .post( new FragmentSwapRunnable( this ) );
    }
}
