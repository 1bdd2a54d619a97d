/*
 * Copies the first ad from an AppLovin native load into assets on the wrapper and reports the
 * outcome for the matching AdClientNativeAd. On success the assets are copied, the raw ad is
 * stored on the wrapper, and a loaded event is sent. An exception while copying becomes an "Error
 * filling ad" failure. A null, empty or wrong-type list, and a load failure, are both reported as
 * "No ads".
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.networks.adapters.wrappers.AppLovinNativeWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.util.List;

public class AppLovinNativeListener extends AbstractNativeAdListener implements AppLovinNativeAdLoadListener {

  private AdClientNativeAd adClientNativeAd;
  private AppLovinNativeWrapper wrapper;

  public AppLovinNativeListener(AdClientNativeAd adClientNativeAd, AppLovinNativeWrapper wrapper) {
    super(AdNetworkType.APPLOVIN);
    this.adClientNativeAd = adClientNativeAd;
    this.wrapper = wrapper;
  }

  @Override
  public void onNativeAdsLoaded(List ads) {
    // Only the first element is used, and any further ads are ignored. The instanceof test guards
    // the cast from the raw List.
    if (ads != null && ads.size() > 0 && ads.get(0) instanceof AppLovinNativeAd) {
      AppLovinNativeAd nativeAd = (AppLovinNativeAd) ads.get(0);
      try {
        fillNativeAdContent(nativeAd);
        // Runs only after every asset has been copied, so an exception while filling leaves the
        // wrapper without the raw ad.
        wrapper.setAppLovinNativeAd(nativeAd);
        onLoadedAd(adClientNativeAd, true);
      } catch (Exception e) {
        onFailedToReceiveAd(adClientNativeAd, "Error filling ad");
      }
    }else{
      onFailedToReceiveAd(adClientNativeAd, "No ads");
    }
  }

  @Override
  public void onNativeAdsFailedToLoad(int errorCode) {
    onFailedToReceiveAd(adClientNativeAd, "No ads");
  }

  private void fillNativeAdContent(AppLovinNativeAd nativeAd) throws Exception {
    // Each value is stored under a fixed string key. The image URLs are wrapped in ImageAsset
    // objects with both numeric arguments set to 0.
    wrapper.addImageAsset("icon_img", new ImageAsset(nativeAd.getIconUrl(), 0, 0));
    wrapper.addImageAsset("main_img", new ImageAsset(nativeAd.getImageUrl(), 0, 0));
    wrapper.addTextAsset("title_asset", nativeAd.getTitle());
    wrapper.addTextAsset("subtitle_asset", nativeAd.getCaptionText());
    wrapper.addTextAsset("description_asset", nativeAd.getDescriptionText());
    // String.valueOf turns the rating into text, so a rating of 4.5 is stored as "4.5".
    wrapper.addTextAsset("rating_asset", String.valueOf(nativeAd.getStarRating()));
    wrapper.addTextAsset("cta_asset", nativeAd.getCtaText());
    wrapper.setClickUrl(nativeAd.getClickUrl());
  }
}
