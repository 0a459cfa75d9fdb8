/*
 * Forwards a tap on the info dialog's URL button to the host's view callback; this button exists
 * only when a URL was given.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class InfoDialogUrlClickListener implements DialogInterface.OnClickListener {
	
	final InfoDialogFragment dialog;

	InfoDialogUrlClickListener(InfoDialogFragment f) {
		this.dialog = f;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.listener.onCustomDialogListenerView();
	}

}
