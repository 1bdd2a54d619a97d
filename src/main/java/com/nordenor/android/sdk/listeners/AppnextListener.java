/*
 * Maps Appnext callback interfaces for one ad view onto AbstractAdListener events under the
 * APPNEXT type. A load is reported half a second after Appnext signals it, through a Handler on
 * the calling thread. Opening the ad reports it as received. Click, error and close map directly
 * to the ad-screen, failure and close events.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Handler;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;

public class AppnextListener extends AbstractAdListener implements OnAdClicked, OnAdClosed, OnAdError,
                                                                           OnAdLoaded, OnAdOpened {
  AbstractAdClientView adClientView;

  public AppnextListener(AbstractAdClientView adClientView) {
    super(AdNetworkType.APPNEXT);
    this.adClientView = adClientView;
  }

  public void adLoaded() {
    AdClientLog.d("AdClientSDK", "Appnext : adLoaded", null);
    // A new Handler per call binds to the thread that calls adLoaded, which must have a Looper.
    // onLoadedAd then runs 500 ms later on that thread.
    final Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        onLoadedAd(adClientView, true);
      }
    }, 500);
  }

  @Override
  public void adClicked() {
    AdClientLog.d("AdClientSDK", "Appnext : adClicked", null);
    onShowAdScreen(adClientView);
  }

  @Override
  public void adError(String error) {
    AdClientLog.d("AdClientSDK", "Appnext : adError: " + error, null);
    onFailedToReceiveAd(adClientView, error);
  }

  @Override
  public void onAdClosed() {
    onClosedAd(adClientView);
  }

  @Override
  public void adOpened() {
    // An opened ad is reported as received.
    AdClientLog.d("AdClientSDK", "Appnext : onAdReceived", null);
    onReceivedAd(adClientView);
  }
}
