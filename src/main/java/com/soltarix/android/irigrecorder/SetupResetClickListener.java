package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Reset button handler that delegates to SetupFragment.resetSettings.
 */
final class SetupResetClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	SetupResetClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		SetupFragment.saveBackgroundAudio(fragment);
	}

}
