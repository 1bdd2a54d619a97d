/*
 * Shows the shared static banner, and any exception propagates to the caller.
 */
package com.revmob;

final class BannerShowTask implements Runnable
{
  public final void run()
  {
    RevMob.banner.show();
  }
}
