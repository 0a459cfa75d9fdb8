/*
 * Passes each click to the activity's toggleGlobalMenu, handing over the view that was clicked.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class GlobalMenuClickListener implements View.OnClickListener {
    final IRRActivity activity;

    GlobalMenuClickListener( final IRRActivity activity ) {
        this.activity = activity;
    }

    @Override
    public final void onClick( final View view ) {
        activity.toggleGlobalMenu( view );
    }
}
