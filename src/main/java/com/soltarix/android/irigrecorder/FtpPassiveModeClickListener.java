package com.soltarix.android.irigrecorder;

import android.view.View;

final class FtpPassiveModeClickListener implements View.OnClickListener {
	
	final SetupFragment fragment;
	
	FtpPassiveModeClickListener(SetupFragment f)
	{
		fragment = f;
	}
	
	/**
	 * Every click saves the passive mode setting, whichever view was clicked.
	 */
	@Override
	public final void onClick(View v) {
		SetupFragment.saveFtpPassiveMode(fragment);
	}

}
