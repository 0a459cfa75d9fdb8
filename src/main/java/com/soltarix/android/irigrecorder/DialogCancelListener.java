/*
 * Unchecks the fragment's cut button when a dialog is cancelled, so the button does not stay
 * pressed.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final AudioEditFragment fragment;
	
	DialogCancelListener(AudioEditFragment f)
	{
		this.fragment = f;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		fragment.cutButton.setChecked(false);
	}

}
