package com.nornera.android.core.communication;

import java.util.concurrent.Future;

/**
 * A request running in the background, which can be cancelled.
 */
public class Request
{

  private final Future<?> mFuture;

  private Request(Future<?> future)
  {
    mFuture = future;
  }

  /**
   * Wraps what {@link Communication#executeAsync} returns.
   */
  public static Request get(Future<?> future)
  {
    return new Request(future);
  }

  /**
   * Cancels the request. Its listener is not called afterwards. A request that has already
   * finished is left as it is.
   */
  public void cancel()
  {
    mFuture.cancel(true);
  }

  /**
   * Whether the request was cancelled before it finished.
   */
  public boolean isCancelled()
  {
    return mFuture.isCancelled();
  }
}
