/*
 * Receives day selections and day action-button clicks, each with its position, date and mode.
 */
package com.soltarix.android.irigrecorder;

import java.util.Date;

public interface DaySelectionListener {
	public abstract void onDaySelected(int position, Date date, int mode);
	public abstract void onDaysActionButtonClicked(int position, Date date, int mode);
}
