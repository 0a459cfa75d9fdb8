package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Apply button handler that delegates to SetupFragment.saveSettings.
 */
final class SetupApplyClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	SetupApplyClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.saveSettings();
	}

}
