package com.soltarix.android.irigrecorder.menu;

/**
 * A completion callback that carries no result or error.
 */
public abstract interface SimpleCallback
{
  public abstract void onDone();
}
