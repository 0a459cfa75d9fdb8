/*
 * Button handler for the registration no-connection alert; its click does nothing, so pressing it
 * only closes the alert.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnClickListener {
	private RegistrationHandler handler;

	CancelListener(RegistrationHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
