/*
 * Lists the tunable effect parameters, each named as its effect plus the setting, and used as keys
 * in EffectSetting's parameter map.
 */
package com.soltarix.android.irigrecorder;

public enum EffectParameter {
	OPTIMIZE_VOLUME_Strength, 
	OPTIMIZE_VOLUME_ForMusic, 
	OPTIMIZE_TONE_Balance, 
	OPTIMIZE_TONE_ForMusic, 
	CLEANUP_Strength, 
	BRIGHTEN_VOICE_Strength, 
	BRIGHTEN_VOICE_Female, 
	SMOOTH_VOICE_Strength, 
	SMOOTH_VOICE_Female, 
	SPEED_UP_Ratio, 
	SLOW_DOWN_Ratio, 
	PITCH_SHIFT_Pitch
}
