/*
 * Keeps one process-wide flag that is set through a static method on a class that cannot be
 * instantiated.
 */
package com.nornera.android.core.util;

/**
 * Holds the debug switch of the SDK's salted delayed tasks: tasks whose delay has a random part (the
 * salt) added, so that many devices do not run them at the same moment.
 */
public final class SaltedDelayedTask
{

  /**
   * Volatile, so a write on one thread is seen by later reads on other threads.
   */
  private static volatile boolean sDebugEnabled;

  private SaltedDelayedTask()
  {
  }

  /**
   * Turns debug on or off: in debug, tasks run after their delay without the salt.
   */
  public static void setDebugEnabled(boolean enabled)
  {
    sDebugEnabled = enabled;
  }
}
