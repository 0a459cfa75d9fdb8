/*
 * Opens the system Wi-Fi settings screen, starting it through the handler's fragment, when the
 * manual alert's button is pressed.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;
import android.content.Intent;

final class ManualWifiListener implements DialogInterface.OnClickListener {
	private ManualHandler handler;

	ManualWifiListener(ManualHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		handler.fragment.startActivity(intent);
	}
}
