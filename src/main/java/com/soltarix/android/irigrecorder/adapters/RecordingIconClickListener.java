/*
 * Handles taps on a recording's icon by updating the adapter's selected position and reporting the
 * change to its listener, then redrawing the list. In mode 2 every tap selects. In mode 1, tapping
 * the row that is already selected reports it as unselected instead.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.view.View;

import com.soltarix.android.irigrecorder.Recording;

final class RecordingIconClickListener implements View.OnClickListener {
	
	final int position;
	final RecordingsListAdapter adapter;
	final Recording recording;

	RecordingIconClickListener(RecordingsListAdapter adapter, int position, Recording recording) {
		this.adapter = adapter;
		this.position = position;
		this.recording = recording;
	}

	@Override
	public final void onClick(View view) {
		if(this.adapter.mode == 2) {
			this.adapter.selectedPosition = this.position;
			
			if(this.adapter.listener != null)
				this.adapter.listener.onRecordingSelected(view, this.position, this.recording, this.adapter.mode);
		} else {
			// Unselecting leaves selectedPosition as it was, so the row stays highlighted unless
			// the listener changes the selection.
			if(this.adapter.selectedPosition == this.position) {
				if(this.adapter.listener != null)
					this.adapter.listener.onRecordingUnselected(view, this.position, this.recording, this.adapter.mode);
			} else {
				this.adapter.selectedPosition = this.position;

				if(this.adapter.listener != null)
					this.adapter.listener.onRecordingSelected(view, this.position, this.recording, this.adapter.mode);
			}
		}
		
		this.adapter.notifyDataSetChanged();
	}

}
