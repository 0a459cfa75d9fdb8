package com.soltarix.android.irigrecorder;

import android.os.Bundle;
import android.support.v4.app.Fragment;

final class TabInfo {
    final String tag;
    final Class clss;
    final Bundle args;
    Fragment fragment;
    int position = 0;

    TabInfo( final String tag, final Class clss )
    {
        this.tag = tag;
        this.clss = clss;
        this.args = null;
        // The size is read before addTab puts this entry in, so the first tab gets position 0. A
        // tag already in the map (the activity made again) keeps its position.
        this.position = TabChangeManager.tabInfoMap.containsKey( tag ) ? ( (TabInfo) TabChangeManager.tabInfoMap.get( tag ) ).position : TabChangeManager.tabInfoMap.size();
    }
}
