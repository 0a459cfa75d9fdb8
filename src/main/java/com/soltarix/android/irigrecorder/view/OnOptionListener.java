package com.soltarix.android.irigrecorder.view;

import android.view.View;

/**
 * Second radio of a boolean parameter. Disabled is stored as 1, which reads as the on option.
 */
final class OnOptionListener implements View.OnClickListener {
	final FXView fxView;

	OnOptionListener(FXView fxView) {
		this.fxView = fxView;
	}

	@Override
	public final void onClick(View v) {
		if (fxView.listener != null)
			fxView.listener.onFXBooleanParameter(fxView.effect, v, v.getId(), false);
	}
}
