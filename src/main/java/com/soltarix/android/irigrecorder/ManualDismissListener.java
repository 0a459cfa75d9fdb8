/*
 * Cancel handler for the register prompt before the manual; its click does nothing, so the prompt
 * simply closes.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class ManualDismissListener implements DialogInterface.OnClickListener {
	private ManualHandler handler;

	ManualDismissListener(ManualHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
