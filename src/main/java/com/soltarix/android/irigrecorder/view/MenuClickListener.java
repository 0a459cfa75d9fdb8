package com.soltarix.android.irigrecorder.view;

import android.view.View;

import com.soltarix.android.irigrecorder.IRRActivity;

/**
 * Menu button of ActionsBarView: toggles the global menu of the hosting IRRActivity.
 */
final class MenuClickListener implements View.OnClickListener {
	final ActionsBarView actionsBar;

	MenuClickListener(ActionsBarView actionsBar) {
		this.actionsBar = actionsBar;
	}

	@Override
	public final void onClick(View v) {
		((IRRActivity) actionsBar.context).toggleGlobalMenu(v);
	}
}
