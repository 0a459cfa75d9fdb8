package com.soltarix.android.irigrecorder.view;

import android.view.View;

/**
 * First radio of a boolean parameter. The listener stores enabled as 0, so this option reads as
 * off (not above 0.5) when the effect is shown again.
 */
final class OffOptionListener implements View.OnClickListener {
	final FXView fxView;

	OffOptionListener(FXView fxView) {
		this.fxView = fxView;
	}

	@Override
	public final void onClick(View v) {
		if (fxView.listener != null)
			fxView.listener.onFXBooleanParameter(fxView.effect, v, v.getId(), true);
	}
}
