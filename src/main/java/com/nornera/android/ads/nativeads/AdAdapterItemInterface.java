package com.nornera.android.ads.nativeads;

import com.nornera.android.ads.private_.AdData;

/**
 * Listener of an {@link AdAdapterItemView}, set by the native list that owns the view.
 */
public interface AdAdapterItemInterface
{
    /**
     * Called when the ad item view is clicked.
     *
     * @param nativeAdAdapterItem the clicked view.
     * @return true if the click was handled; false lets the view open the ad.
     */
    boolean onAdClick(AdAdapterItemView nativeAdAdapterItem);

    /**
     * Returns whether the visualization of the ad has been registered.
     *
     * @param ad the ad to be verified.
     * @return true if the ad has been seen.
     */
    boolean isAdVisualizationRegistered(AdData ad);
}
