/*
 * Register button handler for the manual prompt that opens the fragment's account dialog through
 * the handler.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class RegisterListener implements DialogInterface.OnClickListener {
	private ManualHandler handler;

	RegisterListener(ManualHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		handler.fragment.showAccountDialog();
	}
}
