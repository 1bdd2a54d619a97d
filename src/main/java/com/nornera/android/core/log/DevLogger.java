/*
 * Gates messages meant for the host app's developer on Environment.isDeveloperDebugEnabled. The
 * check runs on every call, so switching it on or off takes effect at once. All messages share the
 * "NorneRa" tag.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;

/**
 * Logs meant for the developer of the app that hosts the SDK. They are written to android.util.Log
 * only while developer debug is on ({@link Environment#setDeveloperDebugEnabled(boolean)}).
 */
public final class DevLogger
{

  private static final String TAG = "NorneRa";

  private DevLogger()
  {
  }

  public static void i(String message)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.i(TAG, message);
    }
  }

  /**
   * Logs the message together with the package name of the app the context belongs to.
   */
  public static void i(Context context, String message)
  {
    // Passes the text on to i(String), so the same debug check applies. The package name is read
    // even when nothing ends up logged.
    i(message + " (" + context.getPackageName() + ")");
  }

  public static void w(String message)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.w(TAG, message);
    }
  }

  public static void e(String message)
  {
    if (Environment.isDeveloperDebugEnabled())
    {
      Log.e(TAG, message);
    }
  }
}
