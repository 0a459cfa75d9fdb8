/*
 * Starts a reachability check whose result, 1 or 0, arrives on handler.
 */
package com.soltarix.android.irigrecorder.menu;

import android.os.Handler;

public final class TimeoutUtils
{
  public static void startTimeout(Handler handler)
  {
    new TimeoutThread(handler).start();
  }
}
