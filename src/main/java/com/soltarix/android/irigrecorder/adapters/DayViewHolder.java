/*
 * Caches a day row's date label and action icon so getView looks them up only once per inflated
 * row.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class DayViewHolder {

	public TextView dateLabel;
	public ImageView actionIcon;
}
