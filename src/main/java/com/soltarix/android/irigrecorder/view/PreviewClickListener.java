package com.soltarix.android.irigrecorder.view;

import android.view.View;

/**
 * Preview toggle of FXView: passes the toggle state for the current effect to the listener.
 */
final class PreviewClickListener implements View.OnClickListener {
	final FXView fxView;

	PreviewClickListener(FXView fxView) {
		this.fxView = fxView;
	}

	@Override
	public final void onClick(View v) {
		if (fxView.listener != null)
			fxView.listener.onFXPreviewEffect(fxView.effect, v, fxView.previewButton.isChecked());
	}
}
