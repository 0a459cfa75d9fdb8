package com.soltarix.android.irigrecorder;

import android.view.View;

final class SetupActionClickListener implements View.OnClickListener {
	
	final SetupFragment fragment;
	
	SetupActionClickListener(SetupFragment f)
	{
		fragment = f;
	}
	
	/**
	 * Every click runs the fragment's setup action, whichever view was clicked.
	 */
	@Override
	public final void onClick(View v) {
		SetupFragment.saveFtpPassiveMode(fragment);
	}

}
