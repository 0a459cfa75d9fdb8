package com.soltarix.android.irigrecorder;

import java.util.HashMap;
import java.util.StringTokenizer;

/** Container for applied effects and their parameter configuration. */
public final class EffectSetting {
	public EffectType effect = EffectType.NONE;
	/**
	 * Each parameter's value, keyed by the parameter.
	 */
	public HashMap<EffectParameter, Float> parameters;

	public EffectSetting(EffectType effect) {
		this.effect = effect;
		parameters = new HashMap<EffectParameter, Float>(4);
	}

	/** Effect name in title case, e.g. "Optimize Volume". */
	@Override
	public final String toString() {
		String s = this.effect.toString().replace('_', ' ').toLowerCase();
		// Returning the delimiters keeps spaces as tokens, so spacing survives. For example,
		// SPEED_UP becomes "speed up" and then "Speed Up". Every token is non-empty, so charAt(0)
		// always has a character.
		StringTokenizer st = new StringTokenizer(s, " ",
				true);
		StringBuilder sb = new StringBuilder();
		while (st.hasMoreTokens()) {
			String w = st.nextToken();
			sb.append(String.format("%s%s", Character.toUpperCase(w.charAt(0)),
					w.substring(1)));
		}
		return sb.toString();
	}
}
