/*
 * Switches between the process list and the audio editor from the process button; without a
 * waveform editor, unchecking is undone so the button stays checked.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class ProcessClickListener implements View.OnClickListener {

	final AudioEditFragment fragment;

	ProcessClickListener(AudioEditFragment f) {
		this.fragment = f;
	}

	@Override
	public final void onClick(View v) {
		if (fragment.processButton.isChecked()) {
			fragment.goToProcessList(v);
		} else {
			if (ActivityState.getInstance().getHelper().hasWaveformEditor()) {
				fragment.goToAudioEdit(v);
			} else {
				fragment.processButton.setChecked(true);
			}
		}
	}

}
