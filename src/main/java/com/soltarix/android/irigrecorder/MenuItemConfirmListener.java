/*
 * On confirm, replays a click on the view stored in ActivityState and sets monitoring, but only
 * once the activity's menu is ready and a view is stored.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class MenuItemConfirmListener implements DialogInterface.OnClickListener {
	
	final AudioEditFragment fragment;
	
	MenuItemConfirmListener(AudioEditFragment f)
	{
		this.fragment = f;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if(fragment.activity.isMenuReady == true)
		{
			ActivityState holder = ActivityState.getInstance();
			
			if(holder.view != null)
			{
				holder.view.performClick();
				holder.monitoring = true;
			}
		}
		
	}

}
