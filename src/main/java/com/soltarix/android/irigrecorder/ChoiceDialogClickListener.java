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
	 * Item 0 opens the metadata dialog, and any other index saves the effect settings.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if (which == 0) {
			fragment.showMetadataDialog();
		} else {
			fragment.saveEffectsSetting();
		}

	}

}
