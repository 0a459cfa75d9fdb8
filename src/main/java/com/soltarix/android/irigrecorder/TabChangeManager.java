/*
 * Keeps a TabHost and its fragments in step. addTab records a TabInfo per tag in the shared static
 * map and detaches any attached fragment already found under that tag; onTabChanged detaches what
 * is shown, creates or reattaches the new tab's fragment, picks a slide direction from tab
 * positions, and stores the result in IRRActivity's static fields.
 */
package com.soltarix.android.irigrecorder;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;

import java.util.HashMap;

public final class TabChangeManager implements TabHost.OnTabChangeListener {
    /**
     * Static, so it is shared by every instance and outlives the activity. Its size when a TabInfo
     * with a new tag is created becomes that tab's position.
     */
    static final HashMap tabInfoMap = new HashMap();
    private final int containerId;
    private final FragmentActivity activity;
    TabInfo currentTab;
    private final TabHost tabHost;

    public TabChangeManager( final FragmentActivity activity, final TabHost tabHost ) {
        this.activity = activity;
        this.tabHost = tabHost;
        containerId = android.R.attr.theme;
        this.tabHost.setOnTabChangedListener( this );
    }

    public final void addTab( final TabHost.TabSpec tabSpec, final Class<?> clss ) {
        tabSpec.setContent( new TabContentFactory( activity ) );
        final String tag = tabSpec.getTag();

        final TabInfo info = new TabInfo( tag, clss );

        // Check to see if we already have a fragment for this tab.
        // If so, detach it, because our initial state is that a tab isn't shown.
        info.fragment = activity.getSupportFragmentManager().findFragmentByTag( tag );
        if ( info.fragment != null && !info.fragment.isDetached() ) {
            final android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach( info.fragment );
            ft.commit();
        }

        // put replaces any entry with the same tag; the new TabInfo has already copied the old
        // one's position.
        tabInfoMap.put( tag, info );
        // TabHost selects the first tab it is given, which calls onTabChanged, so the map entry
        // must exist before this call.
        tabHost.addTab( tabSpec );
    }

    @Override
    public final void onTabChanged( final String tag ) {
        final TabInfo newTab = (TabInfo)tabInfoMap.get( tag );
        if ( currentTab != newTab ) {
            final android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

            if ( currentTab != null ) {
                // A higher position slides in from the right, e.g. moving from position 0 to 2;
                // moving back from 2 to 0 slides the other way.
                if ( newTab.position > currentTab.position ) {
                    ft.setCustomAnimations( R.anim.right_slide_in, R.anim.left_slide_out );
                } else {
                    ft.setCustomAnimations( R.anim.left_slide_in, R.anim.right_slide_out );
                }
            }

            if ( currentTab != null ) {
                // When IRRActivity.currentFragment is not this tab's fragment, for example one
                // swapped in by FragmentSwapRunnable, the fragment actually shown is detached
                // instead.
                if ( currentTab.fragment != null && IRRActivity.currentFragment != currentTab.fragment ) {
                    ft.detach( IRRActivity.currentFragment );
                } else if ( currentTab.fragment != null ) {
                    ft.detach( currentTab.fragment );
                }
            }

            if ( newTab != null ) {
                // The first selection builds the fragment from its class with the stored args and
                // adds it under the tag; later selections only reattach it.
                if ( newTab.fragment == null ) {
                    final String fragClassName = newTab.clss.getName();
                    newTab.fragment = Fragment.instantiate( activity, fragClassName, newTab.args );

                    // Matched by a substring of the class name, so a newly created fragment sets
                    // at most one of the three static references.
                    if ( fragClassName.contains( "RecordingsFragment" ) ) {
                        IRRActivity.recordingsFragment = (RecordingsFragment) newTab.fragment;
                    } else if ( fragClassName.contains( "AudioEditFragment" ) ) {
                        IRRActivity.audioEditFragment = (AudioEditFragment) newTab.fragment;
                    } else if ( fragClassName.contains( "SetupFragment" ) ) {
                        IRRActivity.setupFragment = (SetupFragment) newTab.fragment;
                    }

                    ft.add( containerId, newTab.fragment, newTab.tag );
                } else {
                    ft.attach( newTab.fragment );
                }
            }

            currentTab = newTab;
            IRRActivity.currentFragment = newTab.fragment;

            ft.commit();
            // Runs the commit now instead of later on the main loop, so the fragments are in their
            // new state when this method returns.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
