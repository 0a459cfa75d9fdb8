/*
 * Opens the system Wi-Fi settings screen, started through the handler's fragment, when the
 * registration no-connection alert's button is pressed.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenWifiSettingsListener implements DialogInterface.OnClickListener {
	private RegistrationHandler handler;

	OpenWifiSettingsListener(RegistrationHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		handler.fragment.startActivity(intent);
	}
}
