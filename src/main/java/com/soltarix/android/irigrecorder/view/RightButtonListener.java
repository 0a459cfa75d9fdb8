package com.soltarix.android.irigrecorder.view;

import android.view.View;
import android.widget.Button;

/**
 * Right button of ActionsBarView, configured as "target.method": calls the public method(View) of
 * the fragment tagged target, or of the activity when no fragment has that tag.
 */
final class RightButtonListener implements View.OnClickListener {
	final ActionsBarView actionsBar;
	final Button button;
	final String target;
	final String method;

	RightButtonListener(ActionsBarView actionsBar, Button button, String target, String method) {
		this.actionsBar = actionsBar;
		this.button = button;
		this.target = target;
		this.method = method;
	}

	@Override
	public final void onClick(View v) {
		LeftButtonListener.call(actionsBar, target, method, button);
	}
}
