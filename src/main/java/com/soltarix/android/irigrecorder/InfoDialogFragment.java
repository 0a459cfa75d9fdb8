/*
 * Shows an alert dialog with a title, message, close button and, when a URL is given, a second
 * button, and reports taps to the host activity. newInstance stores the strings in the argument
 * bundle, onCreateDialog reads them back, and both buttons call the CustomDialogListener captured
 * in onAttach. The host must implement CustomDialogListener, or the cast in onAttach throws
 * ClassCastException.
 */
package com.soltarix.android.irigrecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public final class InfoDialogFragment extends DialogFragment {

	String title;
	String message;
	String url;
	String urlButtonText;
	String closeButtonText;

	/**
	 * Arguments go into a Bundle so they survive the framework recreating the fragment.
	 */
	public static InfoDialogFragment newInstance(String title, String message,
			String url, String urlButtonText, String closeButtonText) {
		InfoDialogFragment frag = new InfoDialogFragment();
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		args.putString("MESSAGE", message);
		args.putString("URL", url);
		args.putString("URLBUTTON", urlButtonText);
		args.putString("CLOSEBUTTON", closeButtonText);
		frag.setArguments(args);

		return frag;
	}

	public CustomDialogListener listener;

	@Override
	public final void onAttach(Activity activity) {
		listener = (CustomDialogListener) activity;
		super.onAttach(activity);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {

		Bundle args = getArguments();
		url = args.getString("URL");
		title = args.getString("TITLE");
		message = args.getString("MESSAGE");
		urlButtonText = args.getString("URLBUTTON");
		closeButtonText = args.getString("CLOSEBUTTON");

		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

		b.setTitle(title);
		b.setMessage(message);

		// A null or empty URL leaves out the positive button, so only close is shown.
		if (url != null && !url.isEmpty()) {
			b.setPositiveButton(urlButtonText,
					new InfoDialogUrlClickListener(this));
		}

		b.setNegativeButton(closeButtonText, new InfoDialogCancelClickListener(
				this));

		Dialog d = b.create();
		// Touching outside does not dismiss it, so the user must pick a button.
		d.setCanceledOnTouchOutside(false);
		return d;

	}

}
