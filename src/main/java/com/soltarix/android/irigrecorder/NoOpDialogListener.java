/*
 * Dialog button handler whose click does nothing, so pressing the button only closes the dialog.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	private MenuFragment fragment;

	NoOpDialogListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
