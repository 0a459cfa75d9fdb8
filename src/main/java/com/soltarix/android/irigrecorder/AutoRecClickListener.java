/*
 * Click handler that passes its SetupFragment to a static save method on every click; the clicked
 * view is ignored.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Auto-record toggle handler that delegates to SetupFragment.saveAutoRec.
 */
final class AutoRecClickListener implements View.OnClickListener {

	final SetupFragment fragment;
	
	AutoRecClickListener(SetupFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void onClick(View v) {
		SetupFragment.saveAutoRec(fragment);
	}

}
