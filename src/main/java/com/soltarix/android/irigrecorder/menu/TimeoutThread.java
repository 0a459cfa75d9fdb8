/*
 * Checks network reachability within two seconds. run starts a NetworkProbeThread, then polls the
 * shared finished flag every 100 ms until it is set or 2000 ms have been counted. The handler gets
 * message 1 if the probe finished and 0 otherwise, including after an interruption.
 */
package com.soltarix.android.irigrecorder.menu;

import android.os.Handler;

final class TimeoutThread extends Thread
{
  final Handler handler;
  final int timeoutMs = 2000;
  /**
   * volatile so that the probe thread's write is seen by this polling loop.
   */
  volatile boolean finished = false;

  TimeoutThread(Handler handler)
  {
    this.handler = handler;
  }

  // Waits for the network probe; sends 1 if it finished in time, 0 otherwise.
  @Override
  public final void run()
  {
    new NetworkProbeThread(this).start();
    int waitedMs = 0;
    try
    {
      while ((!this.finished) && (waitedMs < this.timeoutMs))
      {
        sleep(100L);
        if (!this.finished)
          waitedMs += 100;
      }
    }
    catch (InterruptedException e)
    {
      if (!this.finished)
      {
        this.handler.sendEmptyMessage(0);
        return;
      }
      this.handler.sendEmptyMessage(1);
      return;
    }
    catch (Throwable t)
    {
      if (!this.finished)
        this.handler.sendEmptyMessage(0);
      else
        this.handler.sendEmptyMessage(1);
      throw t;
    }
    if (!this.finished)
    {
      this.handler.sendEmptyMessage(0);
      return;
    }
    this.handler.sendEmptyMessage(1);
  }
}
