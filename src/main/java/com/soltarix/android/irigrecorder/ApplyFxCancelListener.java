package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class ApplyFxCancelListener implements DialogInterface.OnClickListener {
	
	final AudioEditFragment fragment;
	
	ApplyFxCancelListener(AudioEditFragment f)
	{
		this.fragment = f;
	}

	/**
	 * Any button sets the shared recording flag.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		ActivityState.getInstance().recording = true;
	}

}
