/*
 * Click handler that passes its SetupFragment to a static save method on every click; which view
 * was clicked does not matter.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Background audio toggle handler that delegates to SetupFragment.saveBackgroundAudio.
 */
final class BackgroundAudioClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	BackgroundAudioClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		// Each click saves again.
		SetupFragment.saveBackgroundAudio(fragment);
	}

}
