package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Callbacks from recording list items for the action button, selection and unselection. Each
 * carries the item's position and the adapter's mode.
 */
public interface RecordingActionListener {
	public void onActionButtonClicked(View view, int position, Recording recording,
			int mode, boolean confirmDeletion);
	public void onRecordingSelected(View view, int position, Recording recording,
			int mode);
	public void onRecordingUnselected(View view, int position, Recording recording,
			int mode);
}
