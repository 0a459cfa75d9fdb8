/*
 * Handles taps on a whole day row by recording its position as the adapter's selected index, then
 * telling the day listener if one is set. It redraws the list afterwards so getView paints the new
 * row as active.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.view.View;

import java.util.Date;

final class DayClickListener implements View.OnClickListener {
	
	final int position;
	final DaysListAdapter adapter;
	final Date date;
	
	DayClickListener(DaysListAdapter adapter, int position, Date date) {
		this.adapter = adapter;
		this.position = position;
		this.date = date;
	}

	@Override
	public final void onClick(View view) {
		this.adapter.selectedIndex = this.position;

		if(this.adapter.dayListener != null)
			this.adapter.dayListener.onDaySelected(this.position, this.date, this.adapter.mode);
		
		this.adapter.notifyDataSetChanged();
	}

}
