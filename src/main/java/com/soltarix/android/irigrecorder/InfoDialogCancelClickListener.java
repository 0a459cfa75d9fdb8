/*
 * Forwards a tap on the info dialog's close button to the host's cancel callback, whatever button
 * index is passed.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class InfoDialogCancelClickListener implements DialogInterface.OnClickListener {

	final InfoDialogFragment dialog;

	InfoDialogCancelClickListener(InfoDialogFragment f) {
		this.dialog = f;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.listener.onCustomDialogListenerCancel();
	}

}
