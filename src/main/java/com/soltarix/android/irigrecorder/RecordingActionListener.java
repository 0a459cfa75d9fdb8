package com.soltarix.android.irigrecorder;

import android.view.View;

/**
 * Callbacks from recording list items for the action button, selection and unselection. Each
 * carries the data-model position.
 */
public interface RecordingActionListener {
	public void onActionButtonClicked(View view, int buttonId, Recording recording,
			int dataModelPosition, boolean playing);
	public void onRecordingSelected(View view, int buttonId, Recording recording,
			int dataModelPosition);
	public void onRecordingUnselected(View view, int buttonId, Recording recording,
			int dataModelPosition);
}
