/*
 * Static helper that turns one AdTrackingEvent of an ad into background requests, one for each url
 * the ad lists under that event's key.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdRequests;

/**
 * Reports the events of a shown ad by calling the tracking urls the ad lists for them.
 */
public final class AdEventTracker
{
  private AdEventTracker()
  {
  }

  /**
   * Calls each tracking url of the event in the background. Does nothing without a context or an
   * ad, i.e. when the view is gone or no ad is bound yet.
   */
  public static void track(Context context, AdTrackingEvent event, Advertisement ad)
  {
    if (context == null || ad == null)
    {
      return;
    }
    // An ad with no urls for the event gives an empty list, so nothing is sent.
    for (String url : ad.getTrackingUrls(event))
    {
      AdRequests.registerUrl(context, url, null);
    }
  }
}
