/*
 * Receives the result of a connection check on the fragment's thread and decides what the user
 * manual button leads to. It always dismisses the progress dialog first. It then shows a
 * no-connection alert, a register prompt, or the manual page itself. The alert and prompt buttons
 * use listeners that reach the fragment through this handler's fields.
 */
package com.soltarix.android.irigrecorder;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

final class ManualHandler extends Handler {
	final ProgressDialog progressDialog;
	final MenuFragment fragment;

	ManualHandler(MenuFragment fragment, ProgressDialog progressDialog) {
		this.fragment = fragment;
		this.progressDialog = progressDialog;
	}

	@Override
	public void handleMessage(Message responseMessage) {
		progressDialog.dismiss();
		// A what value of 1 means the check passed; any other value shows the alert, and because
		// it is not cancelable, the back key cannot close it.
		if (responseMessage.what != 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
			builder.setTitle("No internet connection")
					.setMessage("The user manual needs internet connection")
					.setCancelable(false)
					.setPositiveButton("Open network preferences", new ManualWifiListener(this))
					.setNegativeButton("Cancel", new ManualCancelListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			String userId = AppInfo.getStoredUserId(fragment.activity);
			// A user with no stored id gets a register prompt instead, whose Register button opens
			// the account dialog.
			if (userId == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.activity);
				builder.setMessage("Please register the app in order to view the User Manual")
						.setCancelable(false)
						.setNegativeButton("Cancel", new ManualDismissListener(this))
						.setPositiveButton("Register", new RegisterListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				String url = AppInfo.buildRouterUrl(fragment.activity, AppInfo.userManualPage);
				fragment.showSecondaryPage(url);
			}
		}
	}
}
