/*
 * Both buttons are wired to the dialog itself in onCreateView, and onClick tells them apart by
 * object identity. The typed user and password are read only at click time and passed on as plain
 * strings. setListener has to be called before a click for the callback to run; otherwise a click
 * only closes the dialog.
 */
package com.soltarix.android.irigrecorder.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Sign-in form with user and password fields, a login button and a forgot-password button. The
 * views are built in code. Both buttons close the dialog and hand over to the LoginCallback.
 */
public class LoginDialog extends DialogFragment implements View.OnClickListener {

	/**
	 * May stay null; onClick then just dismisses.
	 */
	private LoginCallback listener;
	private EditText userEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Button forgotButton;

	public void setListener(LoginCallback listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle("Login");

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		userEdit = new EditText(getActivity());
		userEdit.setHint("User name");
		// The email variation gives an email-style keyboard for the user name.
		userEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		layout.addView(userEdit);

		passwordEdit = new EditText(getActivity());
		passwordEdit.setHint("Password");
		// The password variation masks the typed characters.
		passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(passwordEdit);

		loginButton = new Button(getActivity());
		loginButton.setText("Login");
		loginButton.setOnClickListener(this);
		layout.addView(loginButton);

		forgotButton = new Button(getActivity());
		forgotButton.setText("Forgot password?");
		forgotButton.setOnClickListener(this);
		layout.addView(forgotButton);

		return layout;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the null check, so the dialog closes even when no listener is
		// set.
		dismiss();
		if (listener == null)
			return;
		// Only the two buttons use this listener, so any view other than loginButton means the
		// forgot-password button.
		if (v == loginButton)
			listener.login(userEdit.getText().toString(), passwordEdit.getText().toString());
		else
			listener.openForgotPassword();
	}
}
