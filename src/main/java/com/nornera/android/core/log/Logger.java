/*
 * Thin wrappers over android.util.Log that always log, unlike DevLogger, using a tag built for
 * each class.
 */
package com.nornera.android.core.log;

import android.util.Log;

/**
 * The SDK's own log, written to android.util.Log under tags made by {@link #makeTag(Class)}.
 */
public final class Logger
{

  private Logger()
  {
  }

  /**
   * Returns the log tag of a class: the SDK's name and the class's simple name, for example
   * "NorneRa:AdsInitializer".
   */
  public static String makeTag(Class<?> cls)
  {
    // An anonymous class has an empty simple name, which gives just "NorneRa:".
    return "NorneRa:" + cls.getSimpleName();
  }

  public static void i(String tag, String message)
  {
    Log.i(tag, message);
  }

  public static void e(String tag, String message, Throwable error)
  {
    Log.e(tag, message, error);
  }
}
