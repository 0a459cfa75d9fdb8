package com.soltarix.android.irigrecorder.menu;

import java.util.Date;

/**
 * Static helpers for comparing dates.
 */
public final class DateUtils
{
  /**
   * The largest date a Date can hold.
   */
  public static Date latestDate = new Date(Long.MAX_VALUE);

  // Returns the later of the two dates; a null date is ignored.
  public static Date latestOf(Date first, Date second)
  {
    // With both null the result is null, and with one null it is the other date. When the dates
    // are equal the second one is returned.
    if ((first == null) && (second == null))
      second = null;
    else if (first != null)
    {
      if (second == null)
        second = first;
      else if (first.after(second))
        second = first;
    }
    return second;
  }
}
