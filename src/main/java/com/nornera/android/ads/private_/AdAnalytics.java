/*
 * Collects ad click events as JSON and posts each one to the ad server's analytics address, one
 * background request per event. A single shared instance keeps the events tracked before start
 * runs; start sets the started flag and drains that queue, and after that trackClick sends each
 * event at once. The flag and the queue are only read or changed while holding the instance's
 * lock. So a click tracked while start runs either lands in the drained copy or is sent directly,
 * and never stays queued.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;

import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the ads analytics events (the clicks on ads) to the ad server. Events tracked before the
 * Ads Analytics module starts are kept and sent when it starts.
 */
public final class AdAnalytics
{
  /**
   * Created lazily under the class lock; later calls return it whatever context they pass.
   */
  private static AdAnalytics instance;

  private final Context context;
  private final List<JSONObject> pending = new ArrayList<JSONObject>();
  private boolean started;

  private AdAnalytics(Context context)
  {
    // Keeps the application context, so the shared instance does not hold on to the caller's
    // context.
    this.context = context.getApplicationContext();
  }

  public static synchronized AdAnalytics getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new AdAnalytics(context);
    }
    return instance;
  }

  /**
   * Starts sending: the events kept so far go out now, later ones as they are tracked.
   */
  public static void start(Context context)
  {
    AdAnalytics analytics = getInstance(context);
    List<JSONObject> events;
    synchronized (analytics)
    {
      analytics.started = true;
      // Copied under the lock and sent outside it, so requests are started without holding the
      // lock that trackClick waits on.
      events = new ArrayList<JSONObject>(analytics.pending);
      analytics.pending.clear();
    }
    for (JSONObject event : events)
    {
      analytics.send(event);
    }
  }

  /**
   * Tracks a click on the ad at the given point of its view; handled tells whether the click was
   * taken up (the ad's destination opened).
   */
  public void trackClick(Advertisement ad, PointF point, boolean handled, long timestamp)
  {
    JSONObject event = new JSONObject();
    try
    {
      event.put("event", "click");
      event.put("ad_id", ad.getId());
      event.put("x", point.x);
      event.put("y", point.y);
      event.put("handled", handled);
      event.put("timestamp", timestamp);
    }
    catch (Exception e)
    {
      // An event that fails to build is dropped without being queued or sent.
      return;
    }
    synchronized (this)
    {
      if (!started)
      {
        pending.add(event);
        return;
      }
    }
    send(event);
  }

  private void send(final JSONObject event)
  {
    Communication.executeAsync(new SimpleHttpRequestBuilder()
    {
      @Override
      public Void convert(byte[] data) throws Throwable
      {
        // The answer's body is ignored; only the delivery of the event matters.
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        JsonRequestParams params = new JsonRequestParams(context, AdsUrls.getAnalyticsUrl());
        // The client id is read each time a request is built, not when the click was tracked.
        params.addUrlParam("app_id", AuthenticationHolder.getAuthenticationId(context).getClientId());
        params.setBody(event);
        return params;
      }
    }, null);
  }
}
