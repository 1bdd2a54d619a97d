/*
 * Shows the banner held by the given listener wrapper rather than the static shared banner.
 */
package com.revmob;

final class WrapperShowTask implements Runnable
{
  private BannerAdsListener wrapper;
  
  WrapperShowTask(BannerAdsListener wrapper)
  {
    this.wrapper = wrapper;
  }
  
  public final void run()
  {
    this.wrapper.banner.show();
  }
}
