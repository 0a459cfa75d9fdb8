package com.soltarix.android.irigrecorder.view;

import android.view.View;

import com.soltarix.android.irigrecorder.EffectSetting;

/**
 * Notified by FXView when the user previews or applies an effect or changes one of its
 * parameters.
 */
public interface FXViewListener {

	void onFXPreviewEffect(EffectSetting fxEffect, View v, boolean checked);

	void onFXApplyEffect(EffectSetting fxEffect, View v, boolean checked);

	void onFXBooleanParameter(EffectSetting fxEffect, View v, int btnId, boolean enabled);

	void onFXFloatParameter(EffectSetting fxEffect, View v, float value);
}
