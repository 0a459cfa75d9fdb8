/*
 * Dialog button handler that, when clicked, makes the owning MenuFragment load its local
 * account.html page.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class AccountPageListener implements DialogInterface.OnClickListener {
	private MenuFragment fragment;

	AccountPageListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.loadLocalPage("account.html");
	}
}
