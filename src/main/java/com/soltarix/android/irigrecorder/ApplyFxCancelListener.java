/*
 * Dialog button handler that raises the abort request kept in the ActivityState singleton,
 * whatever button was pressed.
 */
package com.soltarix.android.irigrecorder;

import android.content.DialogInterface;

final class ApplyFxCancelListener implements DialogInterface.OnClickListener {
	
	final AudioEditFragment fragment;
	
	ApplyFxCancelListener(AudioEditFragment f)
	{
		this.fragment = f;
	}

	/**
	 * Any button sets the shared abort request.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Nothing here clears the flag, so a second press leaves it true.
		ActivityState.getInstance().abortRequested = true;
	}

}
