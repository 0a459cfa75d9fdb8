/*
 * Click handler that passes its SetupFragment to a static save method on every click; the clicked
 * view is not used.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Input monitoring toggle handler that delegates to SetupFragment.saveInputMonitoring.
 */
final class InputMonitoringClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	InputMonitoringClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		SetupFragment.saveInputMonitoring(fragment);
	}

}
