/*
 * Watches native list rows and records each ad as seen the first time any of its views is drawn
 * with part of it on screen. Each view has at most one pre-draw watch, kept in a map and removed
 * by stop. The set of seen ads outlives the watches, so the impression goes out once per ad while
 * every view's listener is still told. destroy stops all watches and makes register do nothing.
 */
package com.nornera.android.ads.private_;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Registers the visualization of the ads of a native list: an ad bound to a view is seen when that
 * view is drawn with some part of it on screen. Then its impression is tracked, once per ad, and
 * the listener given with the view is told. Used on the main thread.
 */
public class VisualizationTracker
{
  /**
   * Told when the ad bound to a view has been seen.
   */
  public interface OnRegisteredListener
  {
    void onRegistered();
  }

  /**
   * Matched by object identity, since neither AdData nor Advertisement overrides equals; a
   * reparsed copy of the same ad counts as new. Never cleared, not even by destroy.
   */
  private final Set<AdData> registered = new HashSet<AdData>();

  /**
   * The views waiting to be seen, each with the ad last bound to it.
   */
  private final Map<View, Watch> watches = new HashMap<View, Watch>();

  private boolean destroyed;

  /**
   * Watches the view until the ad is seen in it. A view bound again watches only for its new ad.
   * An ad seen before is told at once.
   */
  public void register(AdData ad, View view, OnRegisteredListener listener)
  {
    if (destroyed)
    {
      // After destroy the listener is never told, even for an ad already seen.
      return;
    }
    Watch watch = watches.get(view);
    if (watch != null)
    {
      // The old watch is stopped first, so a reused view never reports the ad it showed before.
      watch.stop();
    }
    if (registered.contains(ad))
    {
      listener.onRegistered();
      return;
    }
    watch = new Watch(ad, view, listener);
    watches.put(view, watch);
    view.getViewTreeObserver().addOnPreDrawListener(watch);
  }

  /**
   * Whether the ad has been seen.
   */
  public boolean isRegistered(AdData ad)
  {
    return registered.contains(ad);
  }

  /**
   * Stops watching every view. Nothing is registered afterwards.
   */
  public void destroy()
  {
    destroyed = true;
    // Iterates over a copy because stop removes each watch from the map.
    for (Watch watch : new ArrayList<Watch>(watches.values()))
    {
      watch.stop();
    }
  }

  private class Watch implements ViewTreeObserver.OnPreDrawListener
  {
    private final AdData ad;
    private final View view;
    private final OnRegisteredListener listener;

    Watch(AdData ad, View view, OnRegisteredListener listener)
    {
      this.ad = ad;
      this.view = view;
      this.listener = listener;
    }

    @Override
    public boolean onPreDraw()
    {
      // getGlobalVisibleRect is false when no part of the view is on screen, so a shown but
      // scrolled-off row keeps waiting.
      if (view.isShown() && view.getGlobalVisibleRect(new Rect()))
      {
        stop();
        if (registered.add(ad))
        {
          AdEventTracker.track(view.getContext(), AdTrackingEvent.AD_IMPRESSION, ad);
        }
        listener.onRegistered();
      }
      // Returning true lets the draw go ahead whether or not the ad was seen.
      return true;
    }

    void stop()
    {
      watches.remove(view);
      ViewTreeObserver observer = view.getViewTreeObserver();
      // Changing an observer that is no longer alive throws, so removal is skipped for one.
      if (observer.isAlive())
      {
        observer.removeOnPreDrawListener(this);
      }
    }
  }
}
