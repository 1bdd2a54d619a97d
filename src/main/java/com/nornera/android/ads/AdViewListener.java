package com.nornera.android.ads;

/**
 * Receives the events of an {@link AdView}. Every method does nothing by default, so subclasses
 * override only the events they need.
 */
public abstract class AdViewListener
{

  /**
   * Called when the ad has been loaded and is shown in the view.
   */
  public void onAdViewReady( AdView adView )
  {
  }

  /**
   * Called when a click on the ad leaves the application.
   */
  public void onAdLeftApplication( AdView adView )
  {
  }

  /**
   * Called when no ad could be loaded or shown.
   */
  public void onAdError( AdView adView, AdError error )
  {
  }
}
