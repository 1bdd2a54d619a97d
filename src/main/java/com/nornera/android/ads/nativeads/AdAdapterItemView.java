/*
 * Holds one NativeAdData, fills the TextViews inside it by id, and acts as the ad's click target.
 * A click goes first to the AdAdapterItemInterface listener, if one is set. Only when there is no
 * listener, or the listener returns false, does openAd track a click-through and open the ad's url
 * in another app.
 */
package com.nornera.android.ads.nativeads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornera.android.ads.R;
import com.nornera.android.ads.private_.AdEventTracker;
import com.nornera.android.ads.private_.AdTrackingEvent;
import com.nornera.android.ads.private_.NativeAdData;
import com.nornera.android.core.log.DevLogger;

/**
 * The view of one native ad in a list. It shows the ad's texts in the TextViews inside it with the
 * ids ads_native_title, ads_native_description and ads_native_call_to_action (each optional but
 * the title), and is the ad's click area: a click that its listener does not handle opens the ad's
 * destination. Put it in a native ad layout, or let the native list adapters wrap a layout in one.
 */
public class AdAdapterItemView extends FrameLayout
{
    /**
     * Null until setAdListener is called, or after it is given null; every click then opens the
     * ad.
     */
    private AdAdapterItemInterface mListener;
    /**
     * Null until setAd is called, and clicks are ignored until then.
     */
    private NativeAdData mAd;

    public AdAdapterItemView(Context context) {
        super(context);
        init();
    }

    public AdAdapterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Without a listener, or when the listener returns false, the view opens the ad
                // itself.
                if (mAd != null && (mListener == null || !mListener.onAdClick(AdAdapterItemView.this))) {
                    openAd();
                }
            }
        });
    }

    /**
     * Sets the listener that hears the clicks of this view.
     *
     * @param listener the listener, or null.
     */
    public void setAdListener(AdAdapterItemInterface listener) {
        mListener = listener;
    }

    /**
     * Shows the ad in this view.
     *
     * @param ad the ad to be shown.
     */
    public void setAd(NativeAdData ad) {
        mAd = ad;
        // The ad must not be null; a missing title view is skipped through the same lookup as the
        // optional views.
        setText(R.id.ads_native_title, ad.getTitle());
        setText(R.id.ads_native_description, ad.getDescription());
        setText(R.id.ads_native_call_to_action, ad.getCallToAction());
    }

    /**
     * Called when the ad shown here has been seen and its visualization registered. Does nothing
     * here; a subclass may override it.
     */
    public void onVisualizationRegistered() {
    }

    private void setText(int id, String text) {
        View view = findViewById(id);
        // An id that is absent from the layout, or that belongs to a view which is not a TextView,
        // is skipped quietly.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private void openAd() {
        // The click-through is tracked before the url check, so it is counted even when the ad has
        // no destination.
        AdEventTracker.track(getContext(), AdTrackingEvent.AD_CLICKTHRU, mAd);
        if (mAd.getClickUrl() == null) {
            return;
        }
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the view's context may not be an Activity,
            // and Android refuses to start an activity from a non-activity context without it.
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getClickUrl()))
                                               .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // When no app can open the url, only a warning is logged, and the tracked click stays
            // counted.
            DevLogger.w("No application can open the ad " + mAd.getClickUrl());
        }
    }
}
