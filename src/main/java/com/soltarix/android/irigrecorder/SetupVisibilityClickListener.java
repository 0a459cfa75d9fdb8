/*
 * Shows the FTP settings and restores their values when the selector is checked; hides them and
 * saves the values when it is unchecked.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class SetupVisibilityClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	SetupVisibilityClickListener(SetupFragment f)
	{
		fragment = f;
	}

	@Override
	public final void onClick(View v) {
		if(fragment.ftpSettingsSelector.isChecked())
    	{
    		fragment.ftpSettingsContainer.setVisibility(View.VISIBLE);
    		fragment.restoreSettings();
    	}
    	else
    	{
    		fragment.ftpSettingsContainer.setVisibility(View.GONE);
    		fragment.saveSettings();
    	}
		
	}

}
