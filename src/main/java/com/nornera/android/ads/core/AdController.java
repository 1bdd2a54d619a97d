/*
 * Fetches one ad through AdRequests.fetchAd and parses the server's JSON answer on the request's
 * own thread. It then posts the outcome to the main thread, where the ad field is set and the
 * listener is called. Only one fetch is in flight at a time, because each loadAd cancels the one
 * before it. The held ad stays in place after a failed load, so getAd and onBackToApplication keep
 * using the last ad that loaded.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdFetchRequest;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the ad of one ad surface (an AdView or an InterstitialAd) from the ad server and holds it,
 * with the listener that hears the surface's events. Every listener call is made on the main
 * thread.
 */
public class AdController {

  /**
   * Hears the loading of the ad, and, as an AdContentListener, the events of the view showing it.
   * A click is taken up when the ad has a destination.
   */
  public static abstract class Listener extends AdContentPresenter.AdContentListener {

    public void onAdLoaded(Advertisement ad) {
    }

    public void onAdFailed(AdError error) {
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    /**
     * For example, an ad without a click url, or no ad at all, returns false.
     */
    @Override
    public boolean canHandleClick(Advertisement ad) {
      return ad != null && ad.getClickUrl() != null;
    }
  }

  private final Context context;
  private final Listener listener;
  /**
   * Replaced only by a successful load and only on the main thread; it is null until the first
   * success.
   */
  private Advertisement ad;
  /**
   * Kept only so that the next loadAd can cancel this fetch.
   */
  private Request request;

  public AdController(Context context, Listener listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * Asks the ad server for an ad of the given type. The first ad of the answer becomes this
   * controller's ad and onAdLoaded is called; an answer without ads gives NO_FILL, a failed
   * request the AdError of its failure. A load still running is cancelled.
   */
  public void loadAd(AdRequest adRequest, AdType adType) {
    // Cancelling first keeps the answer of an older load from replacing the ad of a newer one.
    if (request != null) {
      request.cancel();
    }
    request = AdRequests.fetchAd(context, new AdFetchRequest(adRequest, adType), new RequestListener<JSONObject>() {
      @Override
      public void onRequestFinished(JSONObject data) {
        // The error starts as NO_FILL, so an answer with no "ads" key or with an empty array is
        // reported as no fill.
        Advertisement loaded = null;
        AdError error = AdError.NO_FILL;
        try {
          JSONArray ads = data.optJSONArray("ads");
          if (ads != null && ads.length() > 0) {
            // Only the first entry is used, and any later ads in the array are ignored.
            loaded = new Advertisement(ads.getJSONObject(0));
          }
        } catch (Exception e) {
          // A failure while reading the first ad turns the result into INTERNAL_ERROR, even though
          // the array did hold an ad.
          error = AdError.INTERNAL_ERROR;
        }
        notifyLoaded(loaded, error);
      }

      @Override
      public void onRequestFailed(NorneRaException exception) {
        // An AdvertisementException brings its own AdError, and any other exception type becomes
        // INTERNAL_ERROR.
        notifyLoaded(null, exception instanceof AdvertisementException
            ? ((AdvertisementException) exception).getError() : AdError.INTERNAL_ERROR);
      }
    });
  }

  private void notifyLoaded(final Advertisement loaded, final AdError error) {
    // Posting to the main thread means the ad field is written before onAdLoaded runs there, so
    // getAd called inside that callback returns the new ad.
    ThreadPool.postOnMain(new Runnable() {
      @Override
      public void run() {
        if (loaded != null) {
          ad = loaded;
          listener.onAdLoaded(loaded);
        } else {
          listener.onAdFailed(error);
        }
      }
    });
  }

  /**
   * Tells the ad server how long the user stayed away after a click, when the ad asks for it.
   */
  public void onBackToApplication(long duration) {
    // Does nothing until an ad has loaded, or when the held ad has no back-to-app url.
    if (ad != null && ad.getBackToAppUrl() != null) {
      AdRequests.sendBackToAppUrl(context, ad.getBackToAppUrl(), duration, null);
    }
  }

  public Advertisement getAd() {
    return ad;
  }

  public Listener getListener() {
    return listener;
  }
}
