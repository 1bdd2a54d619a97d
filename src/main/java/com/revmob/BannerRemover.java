/*
 * Tears down the shared banner by detaching the banner and its container from their parents and
 * hiding the container. It then nulls the banner, container and activity fields so later tasks see
 * none.
 */
package com.revmob;

import android.view.View;
import android.view.ViewGroup;

import com.revmob.internal.RMLog;

final class BannerRemover implements Runnable {
	
	public final void run() {
		try
		{
			if ((RevMob.banner != null) && (RevMob.banner.getParent() != null)) {
				((ViewGroup)RevMob.banner.getParent()).removeView(RevMob.banner);
			}
			if (RevMob.bannerContainer != null)
			{
				if (RevMob.bannerContainer.getParent() != null) {
					((ViewGroup)RevMob.bannerContainer.getParent()).removeView(RevMob.bannerContainer);
				}
				RevMob.bannerContainer.setVisibility(View.GONE);
				RevMob.bannerContainer = null;
			}
			RevMob.banner = null;
			RevMob.bannerActivity = null;
		}
		catch (Exception e) {
			RMLog.e(e.toString());
		}
	}
}
