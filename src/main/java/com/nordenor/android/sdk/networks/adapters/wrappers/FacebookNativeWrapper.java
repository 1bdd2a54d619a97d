/*
 * Native wrapper for Facebook ads. It copies the title into the shared text assets and keeps two
 * flags recording that Facebook itself handles minimum display time and impression counting.
 */
package com.nordenor.android.sdk.networks.adapters.wrappers;

import com.facebook.ads.NativeAd;

/**
 * A Facebook native ad's assets. Facebook counts the impression and display time itself, as the
 * two flags record.
 */
public class FacebookNativeWrapper extends AbstractNativeWrapper {

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean showedMinimalTimeFromSupportNetwork;
    private boolean impressionsSentBySupportNetwork;

    /**
     * Takes the title of nativeAd.
     */
    public void fillNativeAd(NativeAd nativeAd) {
        // Stored under "title_asset", replacing any earlier title.
        addTextAsset("title_asset", nativeAd.getAdTitle());
    }

    public void setShowedMinimalTimeFromSupportNetwork(boolean showedMinimalTimeFromSupportNetwork) {
        this.showedMinimalTimeFromSupportNetwork = showedMinimalTimeFromSupportNetwork;
    }

    public boolean isShowedMinimalTimeFromSupportNetwork() {
        return showedMinimalTimeFromSupportNetwork;
    }

    public void setImpressionsSentBySupportNetwork(boolean impressionsSentBySupportNetwork) {
        this.impressionsSentBySupportNetwork = impressionsSentBySupportNetwork;
    }

    public boolean isImpressionsSentBySupportNetwork() {
        return impressionsSentBySupportNetwork;
    }
}
