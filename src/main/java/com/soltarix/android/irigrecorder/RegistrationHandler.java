/*
 * Receives the result of a connection check for app registration on the fragment's thread. It
 * always dismisses the progress dialog first. On failure it shows a non-cancelable alert offering
 * Wi-Fi settings or cancel. On success it opens the product registration page in the fragment's
 * secondary page.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class RegistrationHandler extends Handler {
	final ProgressDialog progressDialog;
	final MenuFragment fragment;

	RegistrationHandler(MenuFragment fragment, ProgressDialog progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void handleMessage(Message responseMessage) {
		progressDialog.dismiss();
		// Display error message if connection is not available.
		if (responseMessage.what != 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setTitle("No internet connection")
					.setMessage("The app registration process needs internet connection")
					.setCancelable(false)
					.setPositiveButton("Open network preferences", new OpenWifiSettingsListener(this))
					.setNegativeButton("Cancel", new CancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// A what value of exactly 1 reaches this branch; the page URL is built through
			// AppInfo's router URL.
			String url = AppInfo.buildRouterUrl(fragment.activity, AppInfo.productRegisterPage);
			fragment.showSecondaryPage(url);
		}
	}
}
