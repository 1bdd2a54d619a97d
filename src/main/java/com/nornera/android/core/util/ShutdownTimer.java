/*
 * Keeps one pending run of a task on a message handler: each refresh cancels the earlier run and
 * posts a new one, and stop cancels without posting.
 */
package com.nornera.android.core.util;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task on a {@link MessageHandler} once a delay has passed without the timer being refreshed
 * or stopped.
 */
public class ShutdownTimer
{

  private final MessageHandler mMessageHandler;
  private final Runnable mTask;

  public ShutdownTimer(MessageHandler messageHandler, Runnable task)
  {
    mMessageHandler = messageHandler;
    mTask = task;
  }

  /**
   * Sets the task to run after the delay from now. A run set by an earlier call is dropped.
   *
   * @param delayMillis the delay in milliseconds
   */
  public void refresh(long delayMillis)
  {
    // Cancelling first keeps at most one run pending, so two refresh(5000) calls a second apart
    // run the task once, five seconds after the second call.
    stop();
    mMessageHandler.postDelayed(mTask, delayMillis, TimeUnit.MILLISECONDS);
  }

  /**
   * Drops the run set by {@link #refresh(long)}, if it has not happened yet.
   */
  public void stop()
  {
    // removeCallbacks matches by the Runnable object, which is why the same mTask is used for
    // every post and removal.
    mMessageHandler.getHandler().removeCallbacks(mTask);
  }
}
