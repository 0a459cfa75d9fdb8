/*
 * Renders a list of Recording objects as rows showing the name, a subtitle, the time, the duration
 * and icons. It tracks one selected position plus a pending flag that changes the selected row's
 * icon. Three listener classes attached in getView report icon, row and action-icon taps to the
 * RecordingActionListener, and the icon listener also writes selectedPosition back into this
 * adapter. selectRecording and selectRecordingPending let callers select by Recording instead of
 * by position, and clearPendingSelection ends the pending state. Each change to mode, selection or
 * contents is followed by notifyDataSetChanged so the visible rows are redrawn.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarix.android.irigrecorder.R;
import com.soltarix.android.irigrecorder.Recording;
import com.soltarix.android.irigrecorder.RecordingActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class RecordingsListAdapter extends ArrayAdapter {
	
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	private ArrayList recordings;
	private final Activity activity;
	RecordingActionListener listener;
	/**
	 * -1 means no selection; selectRecording also stores -1 when the recording is absent, because
	 * indexOf returns -1.
	 */
	int selectedPosition;
	int mode;
	private View rowView;
	/**
	 * While true, the selected row in mode 1 shows an arrow icon instead of the play icon; it
	 * stays set until clearPendingSelection is called.
	 */
	private boolean pendingSelection;
	
	public RecordingsListAdapter(Activity context, ArrayList recordings) {
		super(context, R.layout.recordings_list_row, recordings);
		
		this.listener = null;
		this.selectedPosition = -1;
		this.pendingSelection = false;
		this.mode = 1;
		
		this.dateFormat = new SimpleDateFormat("MMM dd, yyyy");
		// KK gives the hour as 00 to 11 and aa the AM/PM marker, so half past noon prints as 00:30
		// PM.
		this.timeFormat = new SimpleDateFormat("KK:mm aa");
	    this.activity = context;
	    this.recordings = recordings;
	}

	public final void setListener(RecordingActionListener listener) {
		this.listener = listener;
	}
	
	public final int getMode() {
		return this.mode;
	}
	
	// Mode 1 selects recordings, mode 2 shows the remove action
	public final boolean setMode(int mode) {
		boolean success = true;
		
		switch(mode) {
			case 1:
				this.mode = 1;
				break;
				
			case 2:
				this.mode = 2;
				break;
				
			default:
				success = false;
				break;
		}
		
		if(success)
			this.notifyDataSetChanged();
		
		return success;
	}
	
	/**
	 * The flag is set before selecting so that the single redraw inside selectRecording already
	 * shows the pending icon.
	 */
	public final void selectRecordingPending(Recording recording) {
		this.pendingSelection = true;
		this.selectRecording(recording);
	}
	
	public final int selectRecording(Recording recording) {
		// indexOf compares with equals, so this selects the first equal entry.
		int index = this.recordings.indexOf(recording);
		this.selectedPosition = index;

		this.notifyDataSetChanged();
		
		return index;
	}
	
	public final void clearPendingSelection() {
		this.pendingSelection = false;
		this.notifyDataSetChanged();
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		this.rowView = view;
		RecordingViewHolder holder = null;
		
		if(this.rowView == null) {
			LayoutInflater vi = this.activity.getLayoutInflater();
			this.rowView = vi.inflate(R.layout.recordings_list_row, null);
			holder = new RecordingViewHolder();
			holder.titleLabel = (TextView) this.rowView.findViewById(R.id.first_line_label);
			holder.iconView = (ImageView) this.rowView.findViewById(R.id.icon);
			holder.subtitleLabel = (TextView) this.rowView.findViewById(R.id.second_line_label);
			holder.actionIcon = (ImageView) this.rowView.findViewById(R.id.action);
			holder.rightTopLabel = (TextView) this.rowView.findViewById(R.id.first_line_right_label);
			holder.rightBottomLabel = (TextView) this.rowView.findViewById(R.id.second_line_right_label);
			this.rowView.setTag(holder);
		}
		
		holder = (RecordingViewHolder) this.rowView.getTag();
		final Recording recording = (Recording) this.recordings.get(position);
		holder.titleLabel.setText(recording.getName());
		
		// Selection shows only in mode 1; in mode 2 every row is drawn inactive, even the one at
		// selectedPosition.
		if((this.selectedPosition == position) && (this.mode == 1)) {
			if(this.pendingSelection)
				holder.iconView.setImageResource(R.drawable.icon_arrow_off);
			else
				holder.iconView.setImageResource(R.drawable.icon_waveform_play);
			
			this.rowView.setBackgroundResource(R.drawable.bg_list_row_active);
		} else {
			holder.iconView.setImageResource(R.drawable.icon_waveform_play);
			this.rowView.setBackgroundResource(R.drawable.bg_list_row_inactive);
		}
		
		// A null, empty or whitespace-only title falls back to the recording's date as the
		// subtitle.
		if((recording.getTitle() != null) && (recording.getTitle().trim().length() > 0))
			holder.subtitleLabel.setText(recording.getTitle());
		else
			holder.subtitleLabel.setText(dateFormat.format(recording.getDateTime()));
		
		holder.rightTopLabel.setText(this.timeFormat.format(recording.getDateTime()));
		holder.rightBottomLabel.setText(recording.getFormattedDuration());
		
		// In mode 1 the action icon is GONE, so it cannot be tapped and its listener fires only in
		// mode 2.
		if(this.mode == 2) {
			holder.actionIcon.setImageResource(R.drawable.icon_remove_off);
			holder.actionIcon.setVisibility(View.VISIBLE);
		} else {
			holder.actionIcon.setImageResource(R.drawable.icon_arrow_off);
			holder.actionIcon.setVisibility(View.GONE);	
		}

		// New listeners on each bind tie a recycled row's views to its current position and
		// recording.
		holder.iconView.setOnClickListener(new RecordingIconClickListener(this, position, recording));
		this.rowView.setOnClickListener(new RecordingRowActionListener(this, position, recording));
		holder.actionIcon.setOnClickListener(new RecordingActionClickListener(this, position, recording));
		
		return this.rowView;
	}
	
	/**
	 * Writes straight to the list passed to the constructor and redraws; an argument that is not a
	 * Recording fails the cast with ClassCastException.
	 */
	@Override
	public final void add(Object object) {
		Recording recording = (Recording) object;
		this.recordings.add(recording);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes the first equal entry and redraws; selectedPosition is left as it was.
	 */
	@Override
	public final void remove(Object object) {
		Recording recording = (Recording) object;
		this.recordings.remove(recording);
		this.notifyDataSetChanged();
	}

}
