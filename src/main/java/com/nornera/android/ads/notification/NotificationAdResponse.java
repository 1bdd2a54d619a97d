/*
 * Wraps an Advertisement and gives NotificationAdsManager the id, the message text and the click
 * url it needs to post a notification.
 */
package com.nornera.android.ads.notification;

import android.text.Html;

import com.nornera.android.ads.private_.Advertisement;

/**
 * A notification ad as the ad server sent it: the notification shows the text of its html, and its
 * click opens its destination.
 */
public class NotificationAdResponse
{
  private final Advertisement ad;

  public NotificationAdResponse(Advertisement ad)
  {
    this.ad = ad;
  }

  /**
   * The id is the key of the manager's held ads and the tag of the notification.
   */
  public String getId()
  {
    return ad.getId();
  }

  /**
   * The text the notification shows, or null when the ad has no html.
   */
  public CharSequence getMessage()
  {
    // Html.fromHtml turns the markup into styled text, so tags do not show up as plain characters.
    return ad.getHtml() != null ? Html.fromHtml(ad.getHtml()) : null;
  }

  /**
   * The destination the notification's click opens, or null when the ad has none.
   */
  public String getClickUrl()
  {
    return ad.getClickUrl();
  }
}
