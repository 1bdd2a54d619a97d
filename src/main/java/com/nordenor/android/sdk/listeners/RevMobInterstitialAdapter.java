/*
 * Creates a RevMob fullscreen ad for the placement, with this adapter as its listener. After the
 * base showInterstitial logic runs, it shows that ad.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.view.AbstractAdClientView;

public class RevMobInterstitialAdapter extends BaseInterstitialAdapter {

    public RevMobInterstitialAdapter(AbstractAdClientView adClientView, Context context, String placementId, String mediaId) {
        super(adClientView, context, placementId, mediaId);
    }

    @Override
    protected void createInt() {
        // The context must be an Activity, or this cast throws.
        mobFullscreen = revMob.createFullscreen((Activity) context, placementId, this);
    }

    @Override
    public void showInterstitial() {
        super.showInterstitial();
        mobFullscreen.show();
    }
}
