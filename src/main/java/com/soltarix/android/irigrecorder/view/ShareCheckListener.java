package com.soltarix.android.irigrecorder.view;

import android.widget.CompoundButton;

import com.soltarix.android.irigrecorder.IRRActivity;

/**
 * Share button of ActionsBarView: offers the share methods for the current recording of the
 * recordings tab. The toggle is unchecked again, so each tap shares.
 */
final class ShareCheckListener implements CompoundButton.OnCheckedChangeListener {
	final ActionsBarView actionsBar;

	ShareCheckListener(ActionsBarView actionsBar) {
		this.actionsBar = actionsBar;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			IRRActivity.recordingsFragment.shareCurrentRecording(buttonView);
			buttonView.setChecked(false);
		}
	}
}
