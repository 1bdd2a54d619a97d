/*
 * A serializable holder for the click url of a notification ad, so the url can travel in an intent
 * extra; the url may be null and is not checked.
 */
package com.nornera.android.ads.private_;

import java.io.Serializable;

/**
 * What a notification ad's click needs: the destination the click opens. It travels as an extra
 * of the click intent that NotificationIntents builds for AdReceiver.
 */
public class NotificationClickData implements Serializable
{
  private static final long serialVersionUID = 1L;

  private final String clickUrl;

  public NotificationClickData(String clickUrl)
  {
    this.clickUrl = clickUrl;
  }

  public String getClickUrl()
  {
    return clickUrl;
  }
}
