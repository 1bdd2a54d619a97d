/* Stand-in for the myTarget SDK (com.my.target.ads): only what the mediation listeners use; no network is reached. */
package com.my.target.ads;

/** A fullscreen ad: loads like MyTargetView; show displays it. */
public class InterstitialAd {

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDisplay(InterstitialAd ad);
    }

    private final int slotId;
    private InterstitialAdListener listener;

    public InterstitialAd(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * The listener is called before load returns, unlike the myTarget SDK, which answers later.
     */
    public void load() {
        if (slotId == 0) {
            listener.onNoAd("No ad", this);
        } else {
            listener.onLoad(this);
        }
    }

    public void show() {
        listener.onDisplay(this);
    }
}
