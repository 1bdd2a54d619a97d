/*
 * Wraps an AdController and turns its load and view events into InterstitialAdListener calls about
 * this ad. The loaded flag connects the steps: a successful load sets it, and show clears it as it
 * hands the controller to AdActivity, so each ad that loads is shown at most once. A listener set
 * after the load finishes misses onAdReady, but isLoaded still reports the ad.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdController;
import com.nornera.android.ads.private_.Advertisement;

/**
 * An ad shown on the whole screen: load it, and once its {@link InterstitialAdListener} hears
 * onAdReady, show it. It is shown in {@link AdActivity}, sized for the screen's orientation.
 */
public class InterstitialAd
{
  private final Context context;
  private final AdController controller;
  private InterstitialAdListener listener;
  /**
   * True from a successful load until show or the next loadAd is called.
   */
  private boolean loaded;

  public InterstitialAd(Context context)
  {
    this.context = context;
    // Every event checks for a null listener, so the ad works before setInterstitialAdListener is
    // called.
    this.controller = new AdController(context, new AdController.Listener()
    {
      @Override
      public void onAdLoaded(Advertisement ad)
      {
        // Set before the listener runs, so isLoaded is true and show works from inside onAdReady.
        loaded = true;
        if (listener != null)
        {
          listener.onAdReady(InterstitialAd.this);
        }
      }

      @Override
      public void onAdFailed(AdError error)
      {
        // A failed load and an error while showing both reach the listener as onAdError.
        onError(error);
      }

      @Override
      public void onError(AdError error)
      {
        if (listener != null)
        {
          listener.onAdError(InterstitialAd.this, error);
        }
      }

      @Override
      public void onOpened()
      {
        if (listener != null)
        {
          listener.onAdOpened(InterstitialAd.this);
        }
      }

      @Override
      public void onClosed()
      {
        if (listener != null)
        {
          listener.onAdClosed(InterstitialAd.this);
        }
      }

      @Override
      public void onClick()
      {
        if (listener != null)
        {
          listener.onAdLeftApplication(InterstitialAd.this);
        }
      }
    });
  }

  public void setInterstitialAdListener(InterstitialAdListener listener)
  {
    this.listener = listener;
  }

  /**
   * Loads an ad for the request, of the fullscreen type of the current orientation.
   */
  public void loadAd(AdRequest adRequest)
  {
    // Cleared before loading, so nothing can be shown while a reload runs or after it fails, even
    // if an earlier ad had loaded.
    loaded = false;
    // The orientation is read at load time, so a rotation before show keeps the ad type picked
    // here.
    controller.loadAd(adRequest,
        AdType.getFullscreenType(context, context.getResources().getConfiguration().orientation));
  }

  public boolean isLoaded()
  {
    return loaded;
  }

  /**
   * Shows the loaded ad. Does nothing until an ad is loaded; each loaded ad is shown once.
   */
  public void show()
  {
    if (loaded)
    {
      // Cleared before the activity starts, so a second show does nothing until the next load
      // succeeds.
      loaded = false;
      AdActivity.startActivityToShowAd(context, controller);
    }
  }
}
