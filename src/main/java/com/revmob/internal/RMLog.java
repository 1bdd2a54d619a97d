/*
 * Error level only: each message goes to android.util.Log.e under one fixed tag.
 */
package com.revmob.internal;

import android.util.Log;

/**
 * Logs under the RevMob tag.
 */
public final class RMLog
{
  private RMLog() {}
  
  public static void e(String message)
  {
    Log.e("RevMob", message);
  }
}
