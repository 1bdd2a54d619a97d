/*
 * One listener serves both Flurry banners and interstitials for a single ad view, under the FLURRY
 * type. Java picks each callback by the Flurry type of its first argument. A banner is shown as
 * soon as it is fetched and reported as received then. An interstitial fetch reports loaded with
 * its readiness, and only its display counts as received. On either error the Flurry object is
 * destroyed before the failure is reported. Render, fullscreen, app-exit and video callbacks only
 * write to the log.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.flurry.android.ads.FlurryAdBanner;
import com.flurry.android.ads.FlurryAdBannerListener;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

/**
 * Wrapper listener for Flurry provider.
 *
 */
public class FlurryListener extends AbstractAdListener implements FlurryAdBannerListener, FlurryAdInterstitialListener {

    private final AbstractAdClientView adClientView;

	public FlurryListener(AbstractAdClientView adClientView) {
		super(AdNetworkType.FLURRY);
		this.adClientView = adClientView;
	}

    public void onFetched(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onFetched ", null);
        // displayAd is called right after the fetch, so the view never needs a separate show step
        // for banners.
        flurryAdBanner.displayAd();
	    onReceivedAd(adClientView);
    }

    public void onRendered(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onRendered ", null);
    }

    public void onShowFullscreen(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onShowFullscreen ", null);
    }

    public void onCloseFullscreen(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onCloseFullscreen ", null);
    }

    public void onAppExit(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onAppExit ", null);
    }

    public void onClicked(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onClicked ", null);
	    onShowAdScreen(adClientView);
    }

    public void onVideoCompleted(FlurryAdBanner flurryAdBanner) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onVideoCompleted ", null);
    }

    public void onError(FlurryAdBanner flurryAdBanner, FlurryAdErrorType flurryAdErrorType, int errorCode) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onError, Banner ad load error - Error type: " + flurryAdErrorType + " Code: " + errorCode, null);
        flurryAdBanner.destroy();
	    // The failed banner is destroyed first. The reason names the error type and code: type
	    // FETCH with code 0 gives "Banner ad load error - Error type: FETCH Code: 0".
	    onFailedToReceiveAd(adClientView, "Banner ad load error - Error type: " + flurryAdErrorType + " Code: " + errorCode);
    }

    public void onFetched(FlurryAdInterstitial interstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onFetched ", null);
	    // isReady() is passed through, so an interstitial that was fetched but is not ready is
	    // reported with false.
	    onLoadedAd(adClientView, interstitial.isReady());
    }

    public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onRendered ", null);
    }

    public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onDisplay ", null);
        // For interstitials, display rather than fetch is the received event.
        onReceivedAd(adClientView);
    }

    public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onClose ", null);
	    onClosedAd(adClientView);
    }

    public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onAppExit ", null);
    }

    public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onClicked ", null);
	    onShowAdScreen(adClientView);
    }

    public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onRendered ", null);
    }

    public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int errorCode) {
        AdClientLog.d("AdClientSDK", "[FLURRY]: onError, Error type: " + flurryAdErrorType + " Code: " + errorCode, null);

        flurryAdInterstitial.destroy();
	    // The reason begins with "flurryAdInterstitial", which tells interstitial failures apart
	    // from banner failures that share this listener.
	    onFailedToReceiveAd(adClientView, "flurryAdInterstitial ad load error - Error type: " + flurryAdErrorType + " Code: " + errorCode);
    }
}
