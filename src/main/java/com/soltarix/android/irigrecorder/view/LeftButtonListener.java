package com.soltarix.android.irigrecorder.view;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

/**
 * Left button of ActionsBarView, configured as "target.method": calls the public method(View) of
 * the fragment tagged target, or of the activity when no fragment has that tag.
 */
final class LeftButtonListener implements View.OnClickListener {
	final ActionsBarView actionsBar;
	final String target;
	final String method;
	final Button button;

	LeftButtonListener(ActionsBarView actionsBar, String target, String method, Button button) {
		this.actionsBar = actionsBar;
		this.target = target;
		this.method = method;
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		call(actionsBar, target, method, button);
	}

	/** Also serves RightButtonListener. */
	static void call(ActionsBarView actionsBar, String target, String method, Button button) {
		FragmentActivity activity = (FragmentActivity) actionsBar.context;
		Object receiver = activity.getSupportFragmentManager().findFragmentByTag(target);
		if (receiver == null)
			receiver = activity;
		try {
			receiver.getClass().getMethod(method, View.class).invoke(receiver, button);
		} catch (Exception e) {
			throw new IllegalStateException("Could not execute " + target + "." + method, e);
		}
	}
}
