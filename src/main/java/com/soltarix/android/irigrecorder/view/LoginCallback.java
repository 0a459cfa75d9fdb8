package com.soltarix.android.irigrecorder.view;

/**
 * Actions of the LoginDialog form.
 */
public interface LoginCallback {

	void openForgotPassword();

	void login(String user, String password);
}
