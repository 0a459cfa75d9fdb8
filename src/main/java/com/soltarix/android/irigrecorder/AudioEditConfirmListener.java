package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class AudioEditConfirmListener implements DialogInterface.OnClickListener {
	private AudioEditFragment fragment;

	AudioEditConfirmListener(AudioEditFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Confirming sets the shared ActivityState recording flag to true, and the dialog then
		// closes.
		ActivityState.getInstance().recording = true;
	}
}
