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
  public static Date latestOf(Date paramDate1, Date paramDate2)
  {
    // With both null the result is null, and with one null it is the other date. When the dates
    // are equal the second one is returned.
    if ((paramDate1 == null) && (paramDate2 == null))
      paramDate2 = null;
    else if (paramDate1 != null)
    {
      if (paramDate2 == null)
        paramDate2 = paramDate1;
      else if (paramDate1.after(paramDate2))
        paramDate2 = paramDate1;
    }
    return paramDate2;
  }
}
