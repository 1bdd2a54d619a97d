/*
 * Forwards AppLovin click, display, hide and load-failure callbacks for one ad view to the
 * matching AbstractAdListener events, under the APPLOVIN network type. Displaying the ad, not
 * loading it, is what reports it as received. adReceived and both video playback callbacks do
 * nothing.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public class AppLovinListener extends AbstractAdListener implements AppLovinAdClickListener,
                                                                           AppLovinAdDisplayListener,
                                                                           AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {

  private AbstractAdClientView adClientView;

  public AppLovinListener(AbstractAdClientView adClientView) {
    super(AdNetworkType.APPLOVIN);
    this.adClientView = adClientView;
  }

  @Override
  public void adClicked(AppLovinAd appLovinAd) {
    onShowAdScreen(adClientView);
  }

  @Override
  public void adDisplayed(AppLovinAd appLovinAd) {
    onReceivedAd(adClientView);
  }

  @Override
  public void adHidden(AppLovinAd appLovinAd) {
    onClosedAd(adClientView);
  }

  /**
   * Intentionally empty: the received event comes from adDisplayed instead.
   */
  @Override
  public void adReceived(AppLovinAd appLovinAd) {
  }

  /**
   * The error code is dropped; the one-argument inherited overload is used, so no reason text goes
   * with the failure.
   */
  @Override
  public void failedToReceiveAd(int errorCode) {
    onFailedToReceiveAd(adClientView);

  }

  @Override
  public void videoPlaybackBegan(AppLovinAd appLovinAd) {
  }

  @Override
  public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
  }
}
