/*
 * Renders a list of Date objects as rows, highlights the row at the selected index, and shows
 * either a forward arrow or a remove icon depending on the mode. Each getView call attaches fresh
 * click listeners that carry the row's position and date. Those listeners read dayListener, mode
 * and selectedIndex directly as package-private fields, write the selected index back, and report
 * to the DaySelectionListener. setMode and row taps both end in notifyDataSetChanged, so every
 * visible row is redrawn with the new state.
 */
package com.soltarix.android.irigrecorder.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltarix.android.irigrecorder.DaySelectionListener;
import com.soltarix.android.irigrecorder.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class DaysListAdapter extends ArrayAdapter {
	private SimpleDateFormat dateFormat;
	private ArrayList dates;
	private final Activity activity;
	/**
	 * Null until setDayListener is called; both click listeners check for null, so a row tap
	 * before then still changes the selection but reports nothing.
	 */
	DaySelectionListener dayListener;
	int selectedIndex;
	int mode;
	
	public DaysListAdapter(Activity context, ArrayList dates) {
		super(context, R.layout.days_list_row, dates);
		
		this.dayListener = null;
		// -1 matches no position, so no row starts highlighted.
		this.selectedIndex = -1;
		this.mode = 1;
		
		// Abbreviated month, zero-padded day and four-digit year, formatted in the default locale
		// because no locale is given.
		this.dateFormat = new SimpleDateFormat("MMM dd, yyyy");
	    this.activity = context;
	    this.dates = dates;
	}	
	
	public final int getMode() {
		return this.mode;
	}
	
	// Mode 1 selects days, mode 2 shows the remove action
	public final boolean setMode(int mode) {
		boolean success = true;
		
		switch(mode) {
			case 1:
				this.mode = 1;
				break;
				
			case 2:
				this.mode = 2;
				break;
				
			// Any other value leaves the current mode unchanged and returns false without
			// redrawing.
			default:
				success = false;
				break;
		}
		
		if(success)
			this.notifyDataSetChanged();
		
		return success;
	}
	
	public final void setDayListener(DaySelectionListener listener) {
		this.dayListener = listener;
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		DayViewHolder holder = null;
		
		// Only a new row is inflated and given a holder; a recycled row already carries its holder
		// as its tag from an earlier call.
		if(rowView == null) {
			LayoutInflater vi = this.activity.getLayoutInflater();
			rowView = vi.inflate(R.layout.days_list_row, null);
			
			holder = new DayViewHolder();
			holder.dateLabel = (TextView) rowView.findViewById(R.id.day_date);
			holder.actionIcon = (ImageView) rowView.findViewById(R.id.day_action);
			rowView.setTag(holder);
		}
		
		holder = (DayViewHolder) rowView.getTag();
		final Date date = (Date) this.dates.get(position);
		holder.dateLabel.setText(this.dateFormat.format(date));
		
		// The background is set in both branches because a recycled row may still carry the
		// previous row's highlight.
		if(this.selectedIndex == position)
			rowView.setBackgroundResource(R.drawable.bg_list_row_active);
		else
			rowView.setBackgroundResource(R.drawable.bg_list_row_inactive);
		
		if(this.mode == 2)
			holder.actionIcon.setImageResource(R.drawable.icon_remove_off);
		else
			holder.actionIcon.setImageResource(R.drawable.icon_arrow_forward);
		
		// Listeners are replaced on every bind so a recycled row reports its current position and
		// date, not those of the row it showed before.
		rowView.setOnClickListener(new DayClickListener(this, position, date));
		holder.actionIcon.setOnClickListener(new DayActionClickListener(this, position, date));
		
		return rowView;
	}

}
