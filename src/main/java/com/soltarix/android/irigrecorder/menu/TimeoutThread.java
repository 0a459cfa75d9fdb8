package com.soltarix.android.irigrecorder.menu;

import android.os.Handler;

/**
 * Waits for NetworkProbeThread to set finished, checking every 100 ms.
 */
final class TimeoutThread extends Thread
{
  final Handler handler;
  final int timeoutMs = 2000;
  volatile boolean finished = false;

  TimeoutThread(Handler paramHandler)
  {
    this.handler = paramHandler;
  }

  // Waits for the network probe; sends 1 if it finished in time, 0 otherwise.
  @Override
  public final void run()
  {
    NetworkProbeThread localNetworkProbeThread = new NetworkProbeThread(this);
    localNetworkProbeThread.start();
    int i = 0;
    try
    {
      // Allows at most 20 checks of 100 ms each, 2000 ms in all. The probe thread keeps running
      // after a timeout.
      while ((!this.finished) && (i < this.timeoutMs))
      {
        sleep(100L);
        if (!this.finished)
          i += 100;
      }
    }
    catch (InterruptedException localInterruptedException)
    {
      // An interrupt still reports the current state. Other throwables report it too and are then
      // rethrown.
      if (!this.finished)
      {
        this.handler.sendEmptyMessage(0);
        return;
      }
      this.handler.sendEmptyMessage(1);
      return;
    }
    catch (Throwable localThrowable)
    {
      if (!this.finished)
        this.handler.sendEmptyMessage(0);
      else
        this.handler.sendEmptyMessage(1);
      throw localThrowable;
    }
    if (!this.finished)
    {
      this.handler.sendEmptyMessage(0);
      return;
    }
    this.handler.sendEmptyMessage(1);
  }
}
