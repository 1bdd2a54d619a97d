/*
 * Frame layout holding at most one RevMob banner.
 */
package com.nordenor.android.sdk.networks.adapters.revmob;

import android.content.Context;
import android.widget.FrameLayout;

import com.revmob.ads.banner.RevMobBanner;

/**
 * The view that holds the RevMob banner inside the ad client view.
 */
public class BannerViewWrapper extends FrameLayout {

    public BannerViewWrapper(Context context) {
        super(context);
    }

    /**
     * Holds banner in place of any earlier one.
     */
    public void setBanner(RevMobBanner banner) {
        // Clearing first keeps a single banner and detaches one already held, so setting the same
        // banner again does not fail for having a parent.
        removeAllViews();
        addView(banner);
    }
}
