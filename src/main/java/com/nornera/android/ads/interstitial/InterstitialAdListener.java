package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * Receives the events of an {@link InterstitialAd}. Every method does nothing by default, so
 * subclasses override only the events they need.
 */
public abstract class InterstitialAdListener
{

  /**
   * Called when the ad has been loaded and can be shown.
   */
  public void onAdReady(InterstitialAd ad)
  {
  }

  /**
   * Called when no ad could be loaded or shown.
   */
  public void onAdError(InterstitialAd ad, AdError error)
  {
  }

  /**
   * Called when the ad is shown on the screen.
   */
  public void onAdOpened(InterstitialAd ad)
  {
  }

  /**
   * Called when the ad screen is closed.
   */
  public void onAdClosed(InterstitialAd ad)
  {
  }

  /**
   * Called when a click on the ad leaves the application.
   */
  public void onAdLeftApplication(InterstitialAd ad)
  {
  }
}
