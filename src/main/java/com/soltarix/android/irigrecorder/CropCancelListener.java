package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class CropCancelListener implements DialogInterface.OnClickListener {
	private AudioEditFragment fragment;

	CropCancelListener(AudioEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelling sets the shared ActivityState abort request to true, and the dialog then
		// closes.
		ActivityState.getInstance().abortRequested = true;
	}
}
