package com.soltarix.android.irigrecorder.view;

import android.view.View;

/**
 * Apply toggle of FXView: passes the toggle state for the current effect to the listener.
 */
final class ApplyClickListener implements View.OnClickListener {
	final FXView fxView;

	ApplyClickListener(FXView fxView) {
		this.fxView = fxView;
	}

	@Override
	public final void onClick(View v) {
		if (fxView.listener != null)
			fxView.listener.onFXApplyEffect(fxView.effect, v, fxView.applyButton.isChecked());
	}
}
