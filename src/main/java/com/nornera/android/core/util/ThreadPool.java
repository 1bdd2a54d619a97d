/*
 * Keeps one static cached pool of daemon threads for background work. It offers a fire-and-forget
 * call, a call that returns a Future, and a call that routes failures to a handler, plus a post to
 * the main looper.
 */
package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Runs tasks on the SDK's background threads, or on the main thread.
 */
public final class ThreadPool
{

  /**
   * Its threads are daemon threads, so they do not keep the host app's process alive.
   */
  private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory()
  {
    @Override
    public Thread newThread(Runnable runnable)
    {
      // Every pool thread gets this same name, so threads cannot be told apart by name.
      Thread thread = new Thread(runnable, "NorneRaThreadPool");
      thread.setDaemon(true);
      return thread;
    }
  });

  private ThreadPool()
  {
  }

  /**
   * Runs the task on a background thread.
   */
  public static void executeInBackground(Runnable task)
  {
    // The cached pool reuses an idle thread or creates a new one, with no upper bound on their
    // number.
    sExecutor.execute(task);
  }

  /**
   * Runs the task on a background thread and returns its Future, so that it can be waited for or
   * cancelled.
   */
  public static Future<?> submit(Runnable task)
  {
    // submit keeps anything the task throws inside the Future, so it surfaces only when get() is
    // called.
    return sExecutor.submit(task);
  }

  /**
   * Runs the task on a background thread. Anything it throws is given to the exception handler.
   */
  public static void execute(final Runnable task, final Thread.UncaughtExceptionHandler exceptionHandler)
  {
    sExecutor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        // Catching Throwable also passes Errors to the handler, which runs on the same pool thread
        // that ran the task.
        try
        {
          task.run();
        }
        catch (Throwable error)
        {
          exceptionHandler.uncaughtException(Thread.currentThread(), error);
        }
      }
    });
  }

  /**
   * Runs the task on the main thread.
   */
  public static void postOnMain(Runnable task)
  {
    // A new Handler is made for each call, but all of them post to the main looper's queue, so
    // tasks run there in the order they were posted.
    new Handler(Looper.getMainLooper()).post(task);
  }
}
