/*
 * Hides the shared banner and ignores any failure, including a missing banner.
 */
package com.revmob;

final class BannerHideTask
  implements Runnable
{
  public final void run()
  {
    try {
      RevMob.banner.hide();
    } catch (Exception ignored) {}
  }
}
