/* Stand-in for the myTarget SDK (com.my.target.ads): only what the mediation listeners use; no network is reached. */
package com.my.target.ads;

/** A banner: loads for its slot, or reports no ad when the slot is 0; start shows it. */
public class MyTargetView {

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onClick(MyTargetView view);
    }

    private final int slotId;
    private MyTargetViewListener listener;
    private boolean started;

    public MyTargetView(int slotId) {
        this.slotId = slotId;
    }

    public void setListener(MyTargetViewListener listener) {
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

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
