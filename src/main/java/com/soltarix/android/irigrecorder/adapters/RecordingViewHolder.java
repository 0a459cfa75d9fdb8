/*
 * Caches a recording row's two text lines, two right-hand labels, action icon and leading icon so
 * getView finds them once per inflated row.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class RecordingViewHolder {
	public TextView titleLabel;
	public TextView subtitleLabel;
	public TextView rightTopLabel;
	public TextView rightBottomLabel;
	public ImageView actionIcon;
	public ImageView iconView;
}
