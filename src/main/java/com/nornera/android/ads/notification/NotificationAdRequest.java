/*
 * Wraps an AdRequest so setAdRequest can keep it; requestAd uses a new AdRequest when none was
 * kept.
 */
package com.nornera.android.ads.notification;

import com.nornera.android.ads.AdRequest;

/**
 * The request of the notification ads: the {@link AdRequest} the next notification ad is asked
 * for with.
 */
public class NotificationAdRequest
{
  private final AdRequest adRequest;

  public NotificationAdRequest(AdRequest adRequest)
  {
    this.adRequest = adRequest;
  }

  public AdRequest getAdRequest()
  {
    return adRequest;
  }
}
