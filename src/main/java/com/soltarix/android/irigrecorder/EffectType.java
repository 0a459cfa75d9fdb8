package com.soltarix.android.irigrecorder;

/** IDs for supported effects. */
public enum EffectType {
	/**
	 * NONE is the default effect in EffectSetting, whose display text derives from these names.
	 */
	NONE, OPTIMIZE_VOLUME, OPTIMIZE_TONE, CLEANUP, BRIGHTEN_VOICE, SMOOTH_VOICE, SPEED_UP, SLOW_DOWN, PITCH_SHIFT
}
