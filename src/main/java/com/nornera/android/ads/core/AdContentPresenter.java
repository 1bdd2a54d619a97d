/*
 * Binds one advertisement to a view held through a weak reference and turns the ad's events into
 * listener callbacks and tracking calls. bindAd stores the ad and listener, then hands both the
 * view and the ad to the subclass's bindViewAd. The notify methods forward to the listener only
 * when one is set. adEventListener reports each playback or tracking event for the stored ad and
 * keeps the paused flag that isReadyToPlay reads. handleAdClick decides whether a click is taken
 * over and reports it with the point stored by setClickPoint.
 */
package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdAnalytics;
import com.nornera.android.ads.private_.AdEventListener;
import com.nornera.android.ads.private_.AdEventTracker;
import com.nornera.android.ads.private_.AdTrackingEvent;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.views.EnhancedView;

import java.lang.ref.WeakReference;

public abstract class AdContentPresenter<T extends Advertisement> {
  
  /**
   * Weak, so the presenter does not keep the view alive; once the view is collected, getView and
   * getContext return null and bindAd does nothing.
   */
  private WeakReference<AdContentView> viewRef;
  private T ad;
  private AdContentListener listener;
  /**
   * Starts false; adEventListener's onPause sets it and onPlay clears it.
   */
  private boolean paused;
  /**
   * Touch position stored through setClickPoint; handleAdClick reports a click to analytics only
   * while this is non-null.
   */
  private PointF clickPoint;

  /**
   * Every callback has an empty or false default, so a subclass overrides only what it needs; a
   * listener that keeps the defaults never takes over a click.
   */
  public static abstract class AdContentListener {

    public boolean shouldOverrideDefault() {
      return false;
    }

    public boolean canHandleClick(Advertisement ad) {
      return false;
    }

    public void onClick() {
    }

    public void onAdClick(Advertisement ad) {
    }

    public void onReady() {
    }

    public void onViewShown(EnhancedView view) {
    }

    public void onViewHidden(EnhancedView view) {
    }

    public void onError(AdError error) {
    }
  }

  protected AdContentPresenter(AdContentView view) {
    viewRef = new WeakReference<AdContentView>(view);
  }

  /**
   * If the ad is null or the view is gone, the call returns early and the previous ad and listener
   * stay in place. The listener is stored before bindViewAd, so notify calls made during binding
   * already reach it.
   */
  public void bindAd(T ad, @NonNull AdContentListener listener) {

    AdContentView view = viewRef.get();

    if (ad == null || view == null) {
      return;
    }

    this.ad = ad;
    this.listener = listener;
    bindViewAd(view, this.ad);

  }

  @Nullable
  protected Context getContext() {
    View view = viewRef.get();
    if (view != null) {
      return view.getContext();
    }
    return null;
  }


  protected abstract void bindViewAd(@NonNull AdContentView view, @NonNull T ad);

  public void onStart() {

  }

  public void onStop() {

  }

  public void onWindowFocusChanged(boolean hasFocus) {
  }

  @Nullable
  protected AdContentView getView() {
    return viewRef.get();
  }

  public boolean canRefresh() {
    return false;
  }

  public void onAdVisibilityChanged(boolean isVisible) {
  }

  public void onAdPlaybackChanged(boolean isPlaying) {

  }

  /**
   * Non-video ads are always ready; a video ad is ready only after onPause has set paused. This
   * needs bindAd to have stored an ad first.
   */
  boolean isReadyToPlay() {
    return !ad.isVideo() || paused;
  }

  public void onProgressChanged(int progress) {

  }

  /**
   * With no listener, returns false. If the listener neither overrides the default nor can handle
   * the click, returns false. It also returns false if the listener can handle the click but
   * starting AdActivity fails, and records the click as not handled. Otherwise it calls onClick,
   * records the click as handled and returns true. AdActivity is started only when the listener
   * does not override and can handle the click.
   */
  protected boolean handleAdClick(Advertisement ad, AdController controller) {
    boolean handled = true;
    if(listener == null){
      handled = false;
    } else if (!listener.shouldOverrideDefault() &&
        (!listener.canHandleClick(ad) || !AdActivity.startActivityToManageAdClick(getContext(), ad, controller))) {
      if (clickPoint != null) {
        AdAnalytics.getInstance(getContext()).trackClick(ad, clickPoint, false, System.currentTimeMillis());
      }
      handled = false;
    } else if (listener != null) {
      listener.onClick();
      if (clickPoint != null) {
        AdAnalytics.getInstance(getContext()).trackClick(ad, clickPoint, true, System.currentTimeMillis());
      }
    }

    return handled;
  }

  void setClickPoint(PointF clickPoint) {
    this.clickPoint = clickPoint;
  }

  /**
   * True only when a listener is set and it accepts this ad.
   */
  protected boolean shouldHandleClick(Advertisement ad) {
    if (listener == null || !listener.canHandleClick(ad)) {
      return false;
    } else {
      return true;
    }
  }

  protected void notifyAdClicked(Advertisement ad) {
    if (listener != null) {
      listener.onAdClick(ad);
    }
  }

  protected void notifyAdError(AdError error) {
    if (listener != null) {
      listener.onError(error);
    }
  }

  protected void notifyAdReady() {
    if (listener != null) {
      listener.onReady();
    }
  }

  protected void notifyViewShown(EnhancedView view) {
    if (listener != null) {
      listener.onViewShown(view);
    }
  }

  protected void notifyViewHidden(EnhancedView view) {
    if (listener != null) {
      listener.onViewHidden(view);
    }
  }

  /**
   * Each callback sends the matching tracking event for the ad stored by bindAd. Only onPause and
   * onPlay also change presenter state.
   */
  protected AdEventListener adEventListener = new AdEventListener() {
    @Override public void onClickThrough() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_CLICKTHRU, ad);
    }

    @Override public void onError() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_ERROR, ad);
    }

    @Override public void onImpression() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_IMPRESSION, ad);
    }

    @Override public void onPause() {
      paused = true;
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_PAUSED, ad);
    }

    @Override public void onPlay() {
      paused = false;
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_PLAYING, ad);
    }

    @Override public void onVideoComplete() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_VIDEO_COMPLETE, ad);
    }

    @Override public void onVideoFirstQuartile() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_VIDEO_FIRST_QUARTILE, ad);
    }

    @Override public void onVideoMidpoint() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_VIDEO_MIDPOINT, ad);
    }

    @Override public void onVideoStart() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_VIDEO_START, ad);
    }

    @Override public void onVideoThirdQuartile() {
      AdEventTracker.track(getContext(), AdTrackingEvent.AD_VIDEO_THIRD_QUARTILE, ad);
    }

  };

  public void onActivityAttached(Activity activity) {
  }

  public T getAd() {
    return ad;
  }

  public void onViewAttached(AdContentView view) {
  }
}
