/*
 * Base frame layout for an ad view. It holds the app's ClientAdListener, which AbstractAdListener
 * reads on each event, along with its own ParamParser and a main-thread handler. Subclasses only
 * say whether they are fullscreen.
 */
package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.util.ParamParser;

/**
 * The ad view the app holds. The networks' listeners report its ad's events to the app's
 * ClientAdListener.
 */
public abstract class AbstractAdClientView extends FrameLayout {

    /**
     * Bound to the main looper at construction, so postRunnable reaches the UI thread whichever
     * thread calls it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ParamParser paramParser = new ParamParser();
    /**
     * Null until set; the listeners skip the app callback while it is null.
     */
    private ClientAdListener clientAdListener;

    public AbstractAdClientView(Context context) {
        super(context);
    }

    /**
     * @return true for a fullscreen ad, false for a banner
     */
    public abstract boolean isInterstitial();

    /**
     * Sets the app's listener for this view's ad events.
     */
    public void setClientAdListener(ClientAdListener clientAdListener) {
        this.clientAdListener = clientAdListener;
    }

    public ClientAdListener getClientAdListener() {
        return clientAdListener;
    }

    public ParamParser getParamParser() {
        return paramParser;
    }

    /**
     * Runs runnable on the main thread.
     */
    public void postRunnable(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
