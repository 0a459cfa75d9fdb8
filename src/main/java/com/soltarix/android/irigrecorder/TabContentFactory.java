package com.soltarix.android.irigrecorder;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; the tab's fragment is shown in the activity's own container.
 */
final class TabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    TabContentFactory( final Context context ) {
        this.context = context;
    }

    @Override
    public final View createTabContent( final String tag ) {
        final View v = new View( context );
        v.setMinimumWidth( 0 );
        v.setMinimumHeight( 0 );
        return v;
    }
}
