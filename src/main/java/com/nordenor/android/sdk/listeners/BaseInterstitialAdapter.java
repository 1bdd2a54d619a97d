/*
 * Connects RevMob's fullscreen ad callbacks to the SDK's ad view listener. When no session runs,
 * the constructor starts one with itself as listener, so creation waits for
 * onRevMobSessionStarted. Otherwise it reuses the running session and creates the ad at once.
 * Either path ends in the subclass's createInt, and each RevMob callback is mapped to an
 * AbstractAdListener event on the same ad view.
 */
package com.nordenor.android.sdk.listeners;

import android.app.Activity;
import android.content.Context;

import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.nordenor.android.sdk.view.AbstractAdClientView;
import com.nordenor.android.sdk.view.AbstractAdListener;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.revmob.RevMobFullscreen;

/**
 * Starts or reuses the RevMob session, has the subclass create its fullscreen ad once the session
 * runs, and forwards the ad's events to the ad view's listener. The context must be an Activity.
 */
public abstract class BaseInterstitialAdapter extends RevMobAdsListener {

    /**
     * An empty anonymous subclass, so every event goes through the shared reporting logic tagged
     * REV_MOB.
     */
    private final AbstractAdListener delegate = new AbstractAdListener(AdNetworkType.REV_MOB) {};

    protected final AbstractAdClientView adClientView;
    protected final Context context;
    protected final String placementId;
    protected RevMob revMob;
    protected RevMobFullscreen mobFullscreen;

    /**
     * @param mediaId the RevMob app id, used when no session runs yet
     */
    public BaseInterstitialAdapter(AbstractAdClientView adClientView, Context context, String placementId, String mediaId) {
        this.adClientView = adClientView;
        this.context = context;
        this.placementId = placementId;
        if (RevMob.session() == null) {
            // The Activity cast happens only here, when a session must be started.
            revMob = RevMob.startWithListenerForWrapper((Activity) context, mediaId, this);
        } else {
            revMob = RevMob.session();
            // Runs during construction, before the subclass's own field initializers, so createInt
            // must not depend on them.
            createInt();
        }
    }

    /**
     * Creates mobFullscreen with this adapter as its listener.
     */
    protected abstract void createInt();

    public void showInterstitial() {
        AdClientLog.d("AdClientSDK", "[REVMOB] showInterstitial", null);
    }

    public void onRevMobSessionStarted() {
        createInt();
    }

    public void onRevMobSessionNotStarted(String message) {
        delegate.onFailedToReceiveAd(adClientView, message);
    }

    /**
     * A received fullscreen ad is ready to show.
     */
    public void onRevMobAdReceived() {
        delegate.onLoadedAd(adClientView, true);
    }

    public void onRevMobAdNotReceived(String message) {
        delegate.onFailedToReceiveAd(adClientView, message);
    }

    public void onRevMobAdDisplayed() {
        // Display is what reports onReceivedAd; an ad that was received but not shown only counts
        // as loaded.
        delegate.onReceivedAd(adClientView);
    }

    public void onRevMobAdClicked() {
        // A click is reported to the app as onShowAdScreen.
        delegate.onShowAdScreen(adClientView);
    }

    public void onRevMobAdDismissed() {
        delegate.onClosedAd(adClientView);
    }
}
