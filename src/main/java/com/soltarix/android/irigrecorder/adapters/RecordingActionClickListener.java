/*
 * Handles taps on a recording row's action icon by passing the view, position, recording and mode
 * to the adapter's listener with the flag true, which sets it apart from a tap on the whole row.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.view.View;

import com.soltarix.android.irigrecorder.Recording;

final class RecordingActionClickListener implements View.OnClickListener {

	final int position;
	final RecordingsListAdapter adapter;
	final Recording recording;
	
	RecordingActionClickListener(RecordingsListAdapter adapter, int position, Recording recording) {
		this.adapter = adapter;
		this.position = position;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		if(this.adapter.listener != null)
			this.adapter.listener.onActionButtonClicked(view, this.position, this.recording, this.adapter.mode, true);
	}

}
