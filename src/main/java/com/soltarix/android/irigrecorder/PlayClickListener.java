/*
 * Starts, restarts or stops playback of the loaded recording from the play button, unchecking the
 * effect preview button first.
 */
package com.soltarix.android.irigrecorder;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
	
	final AudioEditFragment fragment;

	PlayClickListener(AudioEditFragment f)
	{
		this.fragment = f;
	}
	
	@Override
	public final void onClick(View v) {
		boolean isPlaying = fragment.playButton.isChecked();
		
		fragment.fxView.previewButton.setChecked(false);

		// While playing, playback stops and restarts only if the button is checked; when not
		// playing, playback always starts.
		if (fragment.playing && fragment.playButton.isChecked()) {
			fragment.stopPlaying();
			isPlaying = true;
		} else if (fragment.playing && fragment.playButton.isChecked() == false) {
			fragment.stopPlaying();
			isPlaying = false;
		} else {
			isPlaying = true;
		}

		if (isPlaying == true && fragment.editWaveform != null) {
			int currpPlayPosition = (fragment.editWaveform.getPlayHeadPosition() * 256);
			int startpoint = (fragment.editWaveform.getSelectionStart() * 256); // in
																		// samples
			int endpoint = (fragment.editWaveform.getSelectionEnd() * 256);

			// A play head outside the selection restarts at its start, e.g. head 25 gives 6400,
			// past an end of 5120, so playback begins at 2560.
			if (currpPlayPosition < startpoint || currpPlayPosition > endpoint) {
				currpPlayPosition = startpoint;
			}

			// Set explicitly because the start branch also runs when the click left the button
			// unchecked.
			fragment.playButton.setChecked(true);
			AudioEditFragment.startPlayback(fragment, fragment.recording, currpPlayPosition, startpoint, endpoint);
		}
	}

}
