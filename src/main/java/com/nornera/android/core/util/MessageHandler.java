/*
 * Wraps a HandlerThread and its Handler so posted Runnables run one at a time off the main thread.
 * start must be called before post or postDelayed, which use the Handler it creates. stop quits
 * the looper, and a stopped thread cannot be started again.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks one after another on its own thread (a {@link HandlerThread}). Anything a task throws
 * reaches the exception handler given to the constructor.
 */
public class MessageHandler
{

  private final HandlerThread mThread;
  private Handler mHandler;

  /**
   * Creates the handler thread without starting it.
   *
   * @param name             the name of the thread
   * @param exceptionHandler receives what the tasks throw
   */
  public MessageHandler(String name, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    mThread = new HandlerThread(name);
    // A task's exception is not caught on this thread, so it reaches this handler and the thread
    // ends; tasks posted after that do not run.
    mThread.setUncaughtExceptionHandler(exceptionHandler);
  }

  /**
   * Starts the thread. Tasks can be posted from then on.
   */
  public void start()
  {
    // Callers start it again before posting; only the first call starts the thread.
    if (mThread.getState() == Thread.State.NEW)
    {
      mThread.start();
      // getLooper blocks until the started thread has its looper ready, so the Handler is bound to
      // that looper.
      mHandler = new Handler(mThread.getLooper());
    }
  }

  /**
   * Stops the thread. Tasks still waiting are dropped.
   */
  public void stop()
  {
    // quit drops every pending message, including delayed ones.
    mThread.quit();
  }

  public void post(Runnable task)
  {
    mHandler.post(task);
  }

  /**
   * Runs the task after the delay, given in the time unit.
   */
  public void postDelayed(Runnable task, long delay, TimeUnit timeUnit)
  {
    // For example, a delay of 2 with TimeUnit.SECONDS becomes 2000 ms.
    mHandler.postDelayed(task, timeUnit.toMillis(delay));
  }

  public Looper getLooper()
  {
    return mThread.getLooper();
  }

  /**
   * Returns the handler of the thread, or null before {@link #start()}.
   */
  public Handler getHandler()
  {
    return mHandler;
  }
}
