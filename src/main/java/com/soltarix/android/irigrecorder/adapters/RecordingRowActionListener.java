/*
 * Handles taps on a whole recording row by passing the view, position, recording and mode to the
 * adapter's listener with the flag false, which sets it apart from a tap on the action icon.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.view.View;

import com.soltarix.android.irigrecorder.Recording;

final class RecordingRowActionListener implements View.OnClickListener {
	
	final int position;
	final RecordingsListAdapter adapter;
	final Recording recording;

	RecordingRowActionListener(RecordingsListAdapter adapter, int position, Recording recording) {
		this.adapter = adapter;
		this.position = position;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		if(this.adapter.listener != null)
			this.adapter.listener.onActionButtonClicked(view, this.position, this.recording, this.adapter.mode, false);
	}

}
