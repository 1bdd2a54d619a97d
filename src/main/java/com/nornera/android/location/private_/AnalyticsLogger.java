/*
 * Lazily creates one process-wide logger that formats service events and server request summaries
 * into the SDK's info log under one tag.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.log.Logger;

/**
 * Writes the location service's events and the location server's exchanges to the SDK's log.
 */
public class AnalyticsLogger
{

  private static final String TAG = Logger.makeTag(AnalyticsLogger.class);

  private static AnalyticsLogger instance;

  /**
   * The context of the first getInstance call. Later calls with other contexts still log that
   * context's package name.
   */
  private final Context context;

  private AnalyticsLogger(Context context)
  {
    this.context = context;
  }

  public static synchronized AnalyticsLogger getInstance(Context context)
  {
    if (instance == null)
    {
      // Created only once, while the lock is held, so concurrent first calls share one instance.
      instance = new AnalyticsLogger(context);
    }
    return instance;
  }

  /**
   * Logs an event of the service, for example "service_start".
   */
  public void log(String event)
  {
    // For example, "service_start" becomes "service_start (<package name>)".
    Logger.i(TAG, event + " (" + context.getPackageName() + ")");
  }

  /**
   * Logs how an exchange with the server went: method, URL, status, sizes and duration.
   */
  public void logRequest(RequestOverview overview)
  {
    // Produces lines such as "GET <url> -> 200 (10 bytes sent, 250 bytes received, 40 ms)", and
    // the error text is appended only when it is not null.
    Logger.i(TAG, overview.getMethod() + " " + overview.getUrl() + " -> " + overview.getStatusCode()
                  + " (" + overview.getRequestSize() + " bytes sent, " + overview.getResponseSize()
                  + " bytes received, " + overview.getDuration() + " ms)"
                  + (overview.getError() != null ? " " + overview.getError() : ""));
  }
}
