/*
 * Turns user moves of a parameter seek bar into a float for FXViewListener after rewriting
 * FXView's label. The bar's tag picks the label format, and the value sent is the raw progress
 * divided by 100 for every parameter.
 */
package com.soltarix.android.irigrecorder.view;

import android.widget.SeekBar;

import com.soltarix.android.irigrecorder.EffectParameter;

/**
 * Seek bar of a float parameter. Only user moves are passed on, as progress / 100, and the label
 * is updated with the same mapping setEffect uses.
 */
final class ParameterSeekListener implements SeekBar.OnSeekBarChangeListener {
	final FXView fxView;

	ParameterSeekListener(FXView fxView) {
		this.fxView = fxView;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress calls from code arrive with fromUser false and are skipped, so only the
		// user's moves are reported.
		if (!fromUser)
			return;
		float value = progress / 100f;
		// The bar's tag must hold its EffectParameter; any other tag type throws
		// ClassCastException here.
		EffectParameter parm = (EffectParameter) seekBar.getTag();
		// With progress 25, value is 0.25 and the label shows 125%. With SLOW_DOWN_Ratio at 40 it
		// shows 70%, and with PITCH_SHIFT_Pitch at 75 it shows 6.
		if (parm == EffectParameter.SPEED_UP_Ratio)
			fxView.label.setText(fxView.currentLabel + " " + (int) ((value * 100) + 100) + "%");
		else if (parm == EffectParameter.SLOW_DOWN_Ratio)
			fxView.label.setText(fxView.currentLabel + " " + (int) ((value * 50) + 50) + "%");
		else if (parm == EffectParameter.PITCH_SHIFT_Pitch)
			fxView.label.setText(fxView.currentLabel + " " + (int) ((value * 24) - 12));
		else
			fxView.label.setText(fxView.currentLabel + " " + progress + "%");
		if (fxView.listener != null)
			fxView.listener.onFXFloatParameter(fxView.effect, seekBar, value);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
