package com.soltarix.android.irigrecorder;

import android.util.Log;

final class FragmentSwapRunnable implements Runnable {
    final DialogDismissRunnable parent;

    FragmentSwapRunnable( final DialogDismissRunnable parent ) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Dismiss progress dialog
        parent.dialog.dismiss();

        // Swap in new content as fragment
        final android.support.v4.app.FragmentTransaction t = parent.activity.getSupportFragmentManager().beginTransaction();

        t.setCustomAnimations( R.anim.up_slide_in, R.anim.down_slide_out );
        t.detach( IRRActivity.currentFragment );

        // Only a fragment not yet added is passed with the container id, because adding it twice
        // would throw. A detached fragment (a tab's, or the closed menu) was added already.
        if ( !IRRActivity.targetFragment.isAdded() && !IRRActivity.targetFragment.isDetached() ) {
            if ( BuildConfig.DEBUG ) {
                Log.d( parent.activity.logTag, "fragment not added" );
            }
            t.add( android.R.attr.theme, IRRActivity.targetFragment, parent.activity.menuFragmentTag );
        }

        t.attach( IRRActivity.targetFragment );
        // Recorded before currentFragment is overwritten, or both fields would hold the target.
        // The static fields are updated before the final call.
        parent.activity.previousFragment = IRRActivity.currentFragment;
        IRRActivity.currentFragment = IRRActivity.targetFragment;

        t.commit();
    }
}
