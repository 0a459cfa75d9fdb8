/*
 * Handles taps on a day row's action icon by passing the row's position, its date and the
 * adapter's mode, read at tap time, to the adapter's day listener if one is set.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.view.View;

import java.util.Date;

final class DayActionClickListener implements View.OnClickListener {

	final int position;
	final DaysListAdapter adapter;
	final Date date;
	
	DayActionClickListener(DaysListAdapter adapter, int position, Date date) {
		this.adapter = adapter;
		this.position = position;
		this.date = date;
	}

	@Override
	public final void onClick(View view) {
		if(this.adapter.dayListener != null)
			this.adapter.dayListener.onDaysActionButtonClicked(this.position, this.date, this.adapter.mode);
	}

}
