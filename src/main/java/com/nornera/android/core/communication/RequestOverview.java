package com.nornera.android.core.communication;

/**
 * What happened in one HTTP exchange: where it went, how long it took, how much it carried and how
 * it ended. Handed to the request builder's handleRequestOverview after each exchange.
 */
public class RequestOverview
{

  private final String mUrl;
  private final String mMethod;
  private final int mStatusCode;
  private final long mRequestSize;
  private final long mResponseSize;
  private final long mStartTime;
  private final long mDuration;
  private final Throwable mError;

  /**
   * @param statusCode   the HTTP status, or -1 when no answer was received
   * @param requestSize  bytes of the body sent
   * @param responseSize bytes of the body received
   * @param startTime    when the exchange started, in milliseconds since the epoch
   * @param duration     how long the exchange took, in milliseconds
   * @param error        what was thrown during the exchange, or null
   */
  public RequestOverview(String url, String method, int statusCode, long requestSize,
      long responseSize, long startTime, long duration, Throwable error)
  {
    mUrl = url;
    mMethod = method;
    mStatusCode = statusCode;
    mRequestSize = requestSize;
    mResponseSize = responseSize;
    mStartTime = startTime;
    mDuration = duration;
    mError = error;
  }

  /** The full URL requested, with its query. */
  public String getUrl()
  {
    return mUrl;
  }

  /** GET or POST. */
  public String getMethod()
  {
    return mMethod;
  }

  /** The HTTP status, or -1 when no answer was received. */
  public int getStatusCode()
  {
    return mStatusCode;
  }

  public long getRequestSize()
  {
    return mRequestSize;
  }

  public long getResponseSize()
  {
    return mResponseSize;
  }

  public long getStartTime()
  {
    return mStartTime;
  }

  public long getDuration()
  {
    return mDuration;
  }

  /** What was thrown during the exchange, or null. */
  public Throwable getError()
  {
    return mError;
  }

  /** Whether an answer with a 2xx status was received. */
  public boolean isSuccessful()
  {
    return mError == null && mStatusCode >= 200 && mStatusCode < 300;
  }
}
