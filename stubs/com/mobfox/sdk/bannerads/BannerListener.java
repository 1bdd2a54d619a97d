/* Stand-in for the MobFox SDK (com.mobfox.sdk.bannerads): only what the mediation listeners use; no network is reached. */
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerError(View banner, Exception e);

    void onBannerLoaded(View banner);

    void onBannerClosed(View banner);

    void onBannerFinished();

    void onBannerClicked(View banner);

    void onNoFill(View banner);
}
