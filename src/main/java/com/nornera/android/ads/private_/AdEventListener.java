/*
 * Callbacks that a view showing an ad calls, one per tracked moment, covering the same set of
 * moments that AdTrackingEvent lists.
 */
package com.nornera.android.ads.private_;

/**
 * Events of a shown ad that are tracked. The view showing the ad calls these as they happen.
 */
public interface AdEventListener
{
  void onClickThrough();

  void onError();

  void onImpression();

  void onPause();

  void onPlay();

  void onVideoComplete();

  void onVideoFirstQuartile();

  void onVideoMidpoint();

  void onVideoStart();

  void onVideoThirdQuartile();
}
