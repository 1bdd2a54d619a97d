package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * Interface for implementing in application for getting notifications on the ads loaded
 */

public interface ClientAdListener {
    /**
     * Called when ad was loaded
     * @param adClientView Ad client view
     */
    abstract void onReceivedAd(AbstractAdClientView adClientView);

    /**
     * Called when failed to load ad
     * @param adClientView Ad client view
     */
    abstract void onFailedToReceiveAd(AbstractAdClientView adClientView);

    /**
     * Called when starting to load ad
     * @param adClientView Ad client view
     * @param systemName Network name
     */
    abstract void onLoadingAd(AbstractAdClientView adClientView, String systemName);

    /**
     * Called when screen was shown over activity
     * @param adClientView Ad client view
     */
    abstract void onShowAdScreen(AbstractAdClientView adClientView);

    /**
     * Called when ad was closed
     * @param adClientView Ad client view
     */
    abstract void onClosedAd(AbstractAdClientView adClientView);

}
