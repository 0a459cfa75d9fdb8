package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Cancel button handler that delegates to SetupFragment.restoreSettings.
 */
final class SetupCancelClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	SetupCancelClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		fragment.restoreSettings();
	}

}
