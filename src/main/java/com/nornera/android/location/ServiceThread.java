package com.nornera.android.location;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.MessageHandler;

import java.util.concurrent.TimeUnit;

/**
 * Runs the tasks of the location module on a single message handler thread and reports anything
 * thrown by them to an {@link ErrorCallback}.
 */
public class ServiceThread implements Thread.UncaughtExceptionHandler {

  private static final String TAG = Logger.makeTag(ServiceThread.class);

  @VisibleForTesting
  protected MessageHandler handler;
  private LifecycleGraph lifecycleGraph;

  private ErrorCallback errorCallback;

  public interface ErrorCallback {

    void handleError(Thread thread, Throwable throwable,
        @Nullable LifecycleComponent component);
  }

// Constructor /////////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates the handler thread. The lifecycle graph is used to check whether a component is running
   * before its tasks are executed.
   */
  protected ServiceThread(LifecycleGraph lifecycleGraph, ErrorCallback errorCallback) {

    // This object is passed as the handler's uncaught exception handler, so throwables escaping
    // the thread also reach the callback.
    handler = new MessageHandler("ILMServiceThread", this);

    this.errorCallback = errorCallback;

    this.lifecycleGraph = lifecycleGraph;
  }

  /**
   * Starts the handler thread.
   */
  public void start() {
    handler.start();
  }

  /**
   * Stops the handler thread.
   */
  public void stop() {
    handler.stop();
  }

  /**
   * Posts any task to the associated handler.
   */
  public void post(final Runnable task) {
    // Runs whatever the lifecycle state is. Anything thrown is caught, so the handler thread keeps
    // going, and it is reported with no component.
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          task.run();
        } catch (Throwable t) {
          if (errorCallback != null) {
            errorCallback.handleError(Thread.currentThread(), t, null);
          }
        }
      }
    });
  }


  /**
   * Posts a task targeting a component. The task only runs if the component is running at the time
   * it is executed.
   */
  public void postForComponent(final LifecycleComponent component,
      final Runnable runnable) {
    handler.post(createComponentTask(component, runnable));
  }

  /**
   * Posts a component task that will be executed after the given delay.
   */
  public void postDelayedForComponent(final LifecycleComponent component,
      final Runnable runnable,
      long delayMillis, TimeUnit timeUnit) {
    // The running check happens when the delay expires, not at posting time.
    handler.postDelayed(createComponentTask(component, runnable), delayMillis, timeUnit);
  }

  private Runnable createComponentTask(final LifecycleComponent component,
      final Runnable runnable) {
    return new Runnable() {
      @Override
      public void run() {
        // Checked at execution time. Tasks for a component that is not started, or is between
        // stop() and wake(), are dropped without notice.
        if (lifecycleGraph.isRunning(component)) {
          try {
            runnable.run();
          } catch (Throwable t) {
            if (errorCallback != null) {
              // Reported together with the component that owns the task.
              errorCallback.handleError(Thread.currentThread(), t, component);
            }
          }
        }
      }
    };
  }

// Components //////////////////////////////////////////////////////////////////////////////////////

  /**
   * Creates a new message handler with the given name and exception handler.
   *
   * @return The reference for a new message handler.
   */
  public MessageHandler createHandler(LifecycleComponent component, String name,
      Thread.UncaughtExceptionHandler exceptionHandler) {
    return new MessageHandler(name, exceptionHandler);
  }

  public MessageHandler getMessageHandler() {
    return handler;
  }

  public Looper getLooper() {
    return handler.getLooper();
  }

  public Handler getHandler() {
    return handler.getHandler();
  }

// Exceptions //////////////////////////////////////////////////////////////////////////////////////

  @Override
  public void uncaughtException(Thread thread, Throwable ex) {
    // Throwables not caught inside a task arrive here with no component.
    if (errorCallback != null) {
      errorCallback.handleError(thread, ex, null);
    }
  }
}
