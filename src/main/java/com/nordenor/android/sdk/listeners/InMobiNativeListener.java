/*
 * Turns an InMobi native ad into the SDK's generic native assets. When InMobi reports a load, the
 * ad's content string is parsed as JSON and copied into the wrapper as image assets, text assets
 * and a click URL. onLoadedAd is called only after that copying succeeds; any exception during
 * parsing is reported through onFailedToReceiveAd instead. Display and leaving the app are
 * forwarded to the native ad.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.networks.adapters.wrappers.InMobiNativeWrapper;
import com.nordenor.android.sdk.nativeads.AbstractNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

public class InMobiNativeListener extends AbstractNativeAdListener implements InMobiNative.NativeAdListener {

    private final AdClientNativeAd adClientNativeAd;
    /**
     * The wrapper passed in at construction; every parsed asset and the click URL are written into
     * it.
     */
    private InMobiNativeWrapper wrapper;

    public InMobiNativeListener(final AdClientNativeAd adClientNativeAd, final InMobiNativeWrapper wrapper) {
        super(AdNetworkType.IN_MOBI);
        this.adClientNativeAd = adClientNativeAd;
        this.wrapper = wrapper;
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative ad) {
        try {
            // If parsing throws, onLoadedAd is skipped and the catch reports the exception message
            // as the failure reason.
            fillNativeAdContent(ad);
            onLoadedAd(adClientNativeAd, true);
        } catch (Exception e) {
            onFailedToReceiveAd(adClientNativeAd, e != null ? e.getMessage() : null);
        }
    }

    private void fillNativeAdContent(InMobiNative ad) throws Exception {
        // Rejects null content and content of any type other than String, since only a String can
        // be handed to the JSONObject constructor below.
        if (ad.getAdContent() == null || !(ad.getAdContent() instanceof String)) {
            throw new Exception("No valid content");
        }
        // Malformed JSON throws JSONException here, which reaches the catch in onAdLoadSucceeded.
        JSONObject json = new JSONObject((String)ad.getAdContent());

        // Optional: a missing or non-object icon yields null and no icon asset is added; a missing
        // width or height defaults to 0 and a missing url to null.
        JSONObject icon = json.optJSONObject("icon");
        if (icon != null) {
            wrapper.addImageAsset(
                "icon_img",
                new ImageAsset(
                    icon.optString("url", null),
                    icon.optInt("width"),
                    icon.optInt("height")
                )
            );
        }
        
        // The screenshots object becomes the main image asset, with the same defaults.
        JSONObject mainImage = json.optJSONObject("screenshots");
        if (mainImage != null) {
        	wrapper.addImageAsset(
                "main_img",
                new ImageAsset(
                	mainImage.optString("url", null),
                	mainImage.optInt("width"),
                    mainImage.optInt("height")
                )
            );
        }

        // optString returns an empty string when a key is absent, so these text assets are never
        // null; the subtitle and advertiser assets are the exceptions, passed explicitly as null.
        wrapper.addTextAsset("title_asset", json.optString("title"));
        wrapper.addTextAsset("subtitle_asset", null);
        wrapper.addTextAsset("description_asset", json.optString("description"));
        // optDouble yields NaN for a missing or non-numeric rating, so the text becomes "NaN"; a
        // rating of 4.5 becomes "4.5".
        wrapper.addTextAsset("rating_asset", String.valueOf(json.optDouble("rating")));
        wrapper.addTextAsset("advertiser_asset", null);
        wrapper.addTextAsset("cta_asset", json.optString("cta"));
        
        //set link url
        wrapper.setClickUrl(json.optString("landingURL"));
    }

    @Override
    public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status) {
        // A null status gives a null reason instead of throwing.
        onFailedToReceiveAd(adClientNativeAd, status != null ? status.getMessage() : null);
    }

    @Override
    public void onAdDismissed(InMobiNative inmobiAd) {
        AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed", null);
    }

    @Override
    public void onAdDisplayed(InMobiNative inmobiAd) {
        onReceivedAd(adClientNativeAd);
    }

    @Override
    public void onUserLeftApplication(InMobiNative inmobiAd) {
        AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication", null);
        onShowAdScreen(adClientNativeAd);
    }

}
