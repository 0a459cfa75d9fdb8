package com.soltarix.android.irigrecorder;

import java.util.Date;

/**
 * Callbacks for a day item being selected or its action button being clicked.
 */
public interface DaySelectionListener {
	public abstract void onDaySelected(int buttonId, Date date, int index);
	public abstract void onDaysActionButtonClicked(int buttonId, Date date, int index);
}
