package com.soltarix.android.irigrecorder.menu;

import com.soltarix.android.irigrecorder.AppInfo;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sets the timeout thread's finished flag when a request succeeds.
 */
final class NetworkProbeThread extends Thread
{
  final TimeoutThread timeoutThread;

  NetworkProbeThread(TimeoutThread paramTimeoutThread)
  {
    this.timeoutThread = paramTimeoutThread;
  }

  @Override
  public final void run()
  {
    HttpGet localHttpGet = new HttpGet(AppInfo.probeUrl);
    DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
    try
    {
      // Any response counts, whatever its HTTP status. An exception leaves finished false.
      localDefaultHttpClient.execute(localHttpGet);
      this.timeoutThread.finished = true;
      return;
    }
    catch (Exception localException)
    {
    }
    finally
    {
      localDefaultHttpClient.getConnectionManager().shutdown();
    }
  }
}
