/*
 * Handles the cut-or-crop choice dialog by dispatching on the tapped item index to the fragment's
 * static cut or crop helper, which work from the fragment's current selection.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class ChoiceDialogClickListener implements DialogInterface.OnClickListener {

	final AudioEditFragment fragment;
	final Recording recording;
	
	ChoiceDialogClickListener(AudioEditFragment f, Recording r)
	{
		this.fragment = f;
		this.recording = r;
	}
	
	/**
	 * Item 0 cuts the selection, and any other index crops to it.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if (which == 0) {
			AudioEditFragment.cutRecording(fragment);
		} else {
			AudioEditFragment.cropRecording(fragment);
		}

	}

}
