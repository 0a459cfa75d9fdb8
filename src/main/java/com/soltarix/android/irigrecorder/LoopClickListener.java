/*
 * Limits playback to the current waveform selection when loop is clicked, if a recording is
 * loaded.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class LoopClickListener implements View.OnClickListener {
	
	final AudioEditFragment fragment;

	LoopClickListener(AudioEditFragment f)
	{
		this.fragment = f;
	}
	
	@Override
	public final void onClick(View v) {
		if (fragment.recording != null) {
			// Selection positions are multiplied by 256 to get samples, e.g. selection 10 to 20
			// gives samples 2560 to 5120.
			AudioEditFragment.updatePlayingBounds(fragment,
					this.fragment.editWaveform.getSelectionStart() * 256,
					this.fragment.editWaveform.getSelectionEnd() * 256);
		}
	}

}
