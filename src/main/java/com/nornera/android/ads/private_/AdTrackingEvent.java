/*
 * Names each ad event that has tracking urls and maps it to the key that
 * Advertisement.getTrackingUrls looks up in the ad's tracking object.
 */
package com.nornera.android.ads.private_;

/**
 * The events of an ad that have tracking urls. Each one is named by the key under which the ad
 * server lists its urls in the ad's "tracking" object.
 */
public enum AdTrackingEvent
{
  AD_CLICKTHRU("clickthru"),
  AD_ERROR("error"),
  AD_IMPRESSION("impression"),
  AD_PAUSED("pause"),
  AD_PLAYING("play"),
  AD_VIDEO_COMPLETE("complete"),
  AD_VIDEO_FIRST_QUARTILE("first_quartile"),
  AD_VIDEO_MIDPOINT("midpoint"),
  AD_VIDEO_START("start"),
  AD_VIDEO_THIRD_QUARTILE("third_quartile");

  /**
   * Must match the server's key exactly; a mismatch yields an empty url list, not an error.
   */
  private final String key;

  AdTrackingEvent(String key)
  {
    this.key = key;
  }

  public String getKey()
  {
    return key;
  }
}
