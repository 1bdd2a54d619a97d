/*
 * Turns AdColony availability and attempt callbacks into the shared listener events for one ad
 * view. The isLoaded flag makes loadedAd and failedToReceiveAd report at most once. A no-fill
 * attempt also sets the flag and reports failure directly. Ad starts are reported as received, and
 * cancelled or skipped attempts as closed.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;

public class AdColonyListener extends AbstractAdListener implements AdColonyAdAvailabilityListener, AdColonyAdListener {

    /**
     * Nothing in this class resets the flag once it is set, so later availability changes are
     * ignored.
     */
    boolean isLoaded;
    AbstractAdClientView adClientView;

    public AdColonyListener(AbstractAdClientView adClientView) {
        super(AdNetworkType.ADCOLONY);
        this.adClientView = adClientView;
    }


    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zoneId) {
        AdClientLog.d("AdClientSDK", "onAdColonyAdAvailabilityChange : available = " + available + ",  zoneId = " + zoneId, null);
        if (available) {
            loadedAd();
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd adColonyAd) {
        AdClientLog.d("AdClientSDK", "onAdColonyAdAttemptFinished : noFill() = " + adColonyAd.noFill(), null);
        // Setting the flag first means a later availability change cannot report a load after this
        // failure.
        if (adColonyAd.noFill()) {
            isLoaded = true;
            onFailedToReceiveAd(adClientView);
        } else if (adColonyAd.canceled() || adColonyAd.skipped()) {
            onClosedAd(adClientView);
        }
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd adColonyAd) {
        onReceivedAd(adClientView);
        AdClientLog.d("AdClientSDK", "onAdColonyAdStarted", null);
    }

    public void loadedAd() {
        if (!isLoaded) {
            isLoaded = true;
            onLoadedAd(adClientView, true);
        }
    }

    public void failedToReceiveAd() {
        if (!isLoaded) {
            isLoaded = true;
            onFailedToReceiveAd(adClientView);
        }
    }
}
