/*
 * Fills an AdContentView with a new AdWebView that shows the ad of an AdController. bindAd builds
 * a WebAdPresenter around the view and the controller, and its bindViewAd routes the web view's
 * callbacks to the presenter's event listener and its ready and error notices before it loads the
 * ad's html. The ad and the listener both come from the controller at the moment of binding, so
 * the ad is null if no load has succeeded yet.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.ads.views.EnhancedView;

/**
 * The view an ad is shown in: it shows the ad of an {@link AdController} in an {@link AdWebView},
 * through an {@link AdContentPresenter}.
 */
public class AdContentView extends EnhancedView {

  public AdContentView(Context context) {
    super(context);
  }

  public AdContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shows the controller's ad; its listener hears the view's events.
   */
  public void bindAd(AdController controller) {
    // A new presenter is made on every call, and the controller gives both the ad it holds now and
    // its listener.
    new WebAdPresenter(this, controller).bindAd(controller.getAd(), controller.getListener());
  }

  /**
   * Shows an ad's html. The page starting counts as the impression and makes the ad ready; a
   * url loaded after a touch is a click; a page that fails is the ad's error.
   */
  static class WebAdPresenter extends AdContentPresenter<Advertisement> {

    private final AdController controller;

    WebAdPresenter(AdContentView view, AdController controller) {
      super(view);
      this.controller = controller;
    }

    @Override
    protected void bindViewAd(@NonNull AdContentView view, @NonNull Advertisement ad) {
      // Each binding makes a new web view, and removeAllViews below drops any earlier one, so the
      // view only holds the latest ad.
      AdWebView webView = new AdWebView(view.getContext());
      webView.setAdWebViewClient(new AdWebViewClient() {
        @Override
        public void onPageStarted(@NonNull AdWebView view) {
          // The impression is reported before readiness, so a listener that hears the ad is ready
          // can count on the impression being counted.
          adEventListener.onImpression();
          notifyAdReady();
        }

        @Override
        public boolean shouldOverrideUrl(@NonNull AdWebView view, String url, boolean clicked) {
          // A url load that no touch caused returns false, so the web view loads it itself and no
          // click is counted.
          if (!clicked) {
            return false;
          }
          // The touch point is recorded before the click is handled.
          setClickPoint(view.getClickPoint());
          boolean handled = handleAdClick(getAd(), controller);
          // Click-through is reported only when the click was handled, and the same flag goes back
          // to the web view.
          if (handled) {
            adEventListener.onClickThrough();
          }
          return handled;
        }

        @Override
        public void onWebError(@NonNull AdWebView view, @NonNull AdError error, String description, String failingUrl) {
          // A failing page reports an error event first and then hands the AdError to the
          // presenter.
          adEventListener.onError();
          notifyAdError(error);
        }
      });
      // Clearing first keeps repeated bindings from stacking web views on top of each other.
      view.removeAllViews();
      view.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      webView.loadHtml(ad.getHtml());
    }
  }
}
