/*
 * One-method callback that is run when a task completes; it carries no result.
 */
package com.soltarix.android.irigrecorder.menu;

public interface SimpleCallback
{
  void onDone();
}
