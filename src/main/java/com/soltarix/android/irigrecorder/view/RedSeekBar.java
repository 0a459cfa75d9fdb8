package com.soltarix.android.irigrecorder.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar used by the gain and effect parameter controls; it is only created from XML layouts.
 */
public class RedSeekBar extends SeekBar {

	public RedSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
