/*
 * Cancel handler for the manual's no-connection alert; its click does nothing, so the alert simply
 * closes.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class ManualCancelListener implements DialogInterface.OnClickListener {
	private ManualHandler handler;

	ManualCancelListener(ManualHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
