/*
 * Handles the login form's callbacks for a MenuFragment. One callback opens a fixed
 * password-recovery page externally; the other sends the credentials to the registration server.
 */
package com.soltarix.android.irigrecorder;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltarix.android.irigrecorder.menu.AppStorage;
import com.soltarix.android.irigrecorder.view.LoginCallback;

final class LoginListener implements LoginCallback {
	private MenuFragment fragment;

	LoginListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void openForgotPassword() {
		String url = "https://www.app-vendor.example/newuser/mobile/forgot-password.php";
		fragment.openExternalUrl(url);
	}

	@Override
	public void login(String username, String password) {
		// The request URL carries the username and password and is built from the fragment's
		// activity.
		String url = AppInfo.buildProductRegistrationUrl(
				fragment.activity, username, password);
		SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(fragment.activity).edit();
		// The name is saved before any reply arrives. ServerResponseCallback removes it again in
		// onFailure and whenever exit is not 0.
		editor.putString(AppStorage.PREF_USERNAME, username);
		editor.commit();
		// The reply handler is stored on the fragment before the request starts; it shows a
		// progress dialog and processes the server's answer.
		com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
		fragment.registrationReply = new ServerResponseCallback(fragment, fragment.activity);
		client.get(url, fragment.registrationReply);
	}
}
