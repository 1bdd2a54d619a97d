/*
 * Wraps a publisher listener around one banner, and each callback runs the base handling and then
 * forwards to the publisher listener if it is non-null.
 */
package com.revmob;

import com.revmob.ads.banner.RevMobBanner;

final class BannerAdsListener extends RevMobAdsListener
{
  private RevMob revMob;
  private RevMobAdsListener listener;
  final RevMobBanner banner;
  
  BannerAdsListener(RevMob revMob, RevMobAdsListener listener, RevMobBanner banner)
  {
    this.revMob = revMob;
    this.listener = listener;
    this.banner = banner;
  }
  
  public final void onRevMobAdClicked()
  {
    super.onRevMobAdClicked();
    if (this.listener != null) {
      this.listener.onRevMobAdClicked();
    }
  }
  
  public final void onRevMobAdDismissed()
  {
    super.onRevMobAdDismissed();
    if (this.listener != null) {
      this.listener.onRevMobAdDismissed();
    }
  }
  
  public final void onRevMobAdDisplayed()
  {
    super.onRevMobAdDisplayed();
    if (this.listener != null) {
      this.listener.onRevMobAdDisplayed();
    }
  }
  
  public final void onRevMobAdNotReceived(String message)
  {
    super.onRevMobAdNotReceived(message);
    // This runs before forwarding, so the release has already happened when the publisher's
    // callback runs.
    this.revMob.releaseLoadedBanner();
    if (this.listener != null) {
      this.listener.onRevMobAdNotReceived(message);
    }
  }
  
  public final void onRevMobAdReceived()
  {
    super.onRevMobAdReceived();
    if (this.listener != null) {
      this.listener.onRevMobAdReceived();
    }
    // Showing is posted to the stored banner activity's UI thread only after the publisher is
    // told. If that activity is null, the resulting exception is only printed and is not rethrown.
    try {
      RevMob.bannerActivity.runOnUiThread(new WrapperShowTask(this));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
