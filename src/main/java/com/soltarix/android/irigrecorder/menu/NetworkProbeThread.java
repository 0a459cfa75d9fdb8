/*
 * Sends one HTTP GET to AppInfo.probeUrl and sets the TimeoutThread's finished flag only if the
 * request completes without an exception. On failure the flag stays false and the timeout decides
 * the outcome. The client's connection manager is shut down in both cases.
 */
package com.soltarix.android.irigrecorder.menu;

import com.soltarix.android.irigrecorder.AppInfo;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class NetworkProbeThread extends Thread
{
  final TimeoutThread timeoutThread;

  NetworkProbeThread(TimeoutThread timeoutThread)
  {
    this.timeoutThread = timeoutThread;
  }

  @Override
  public final void run()
  {
    HttpGet request = new HttpGet(AppInfo.probeUrl);
    DefaultHttpClient client = new DefaultHttpClient();
    try
    {
      client.execute(request);
      this.timeoutThread.finished = true;
      return;
    }
    catch (Exception e)
    {
    }
    finally
    {
      client.getConnectionManager().shutdown();
    }
  }
}
