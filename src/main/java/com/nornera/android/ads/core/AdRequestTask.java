/*
 * Bundles an ad request with the listener that parses its answer, and has no sending logic of its
 * own. AdRequestExecutor passes the context, the request and answerListener to the fetch. The
 * listener reads an optional native list config and the first native ad, then posts them to the
 * abstract callbacks on the main thread, always in the order config first, then ad or failure.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.nativeads.NativeListConfig;
import com.nornera.android.ads.private_.AdData;
import com.nornera.android.ads.private_.AdLoadRequest;
import com.nornera.android.ads.private_.NativeAdData;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad request of a native list, run by {@link AdRequestExecutor}, with what it hears back. The
 * answer's "native_list_config" comes first, through onConfigLoaded, then its first ad through
 * onAdLoaded; an answer without ads gives NO_FILL, a failed request the AdError of its failure
 * (TIMEOUT when the ad server did not answer in time). Every callback is made on the main thread.
 *
 * @param <A> the ads loaded: native ads
 * @param <C> the config loaded with them: the native list config
 */
public abstract class AdRequestTask<A extends AdData, C> {

  /**
   * Package-private so that AdRequestExecutor can read it when it sends the request.
   */
  final Context context;
  final AdLoadRequest request;

  public AdRequestTask(Context context, AdLoadRequest request) {
    this.context = context;
    this.request = request;
  }

  public abstract void onAdLoaded(A ad);

  public abstract void onConfigLoaded(C config);

  public abstract void onLoadFailed(AdError error);

  /**
   * A field initialised once per task, so every execution of the same task reports to the same
   * callbacks.
   */
  final RequestListener<JSONObject> answerListener = new RequestListener<JSONObject>() {
    @Override
    @SuppressWarnings("unchecked")
    public void onRequestFinished(JSONObject data) {
      C config = null;
      A ad = null;
      AdError error = AdError.NO_FILL;
      try {
        JSONObject configJson = data.optJSONObject("native_list_config");
        if (configJson != null) {
          // The casts are unchecked, so subclasses must use NativeListConfig for C and
          // NativeAdData for A.
          config = (C) new NativeListConfig(configJson);
        }
        JSONArray ads = data.optJSONArray("ads");
        if (ads != null && ads.length() > 0) {
          ad = (A) new NativeAdData(ads.getJSONObject(0));
        }
      } catch (Exception e) {
        // For example, if the config parses but reading ads[0] throws, the task hears
        // onConfigLoaded and then onLoadFailed with INTERNAL_ERROR.
        error = AdError.INTERNAL_ERROR;
      }
      notifyLoaded(config, ad, error);
    }

    @Override
    public void onRequestFailed(NorneRaException exception) {
      // A failed request delivers neither a config nor an ad, only the error.
      notifyLoaded(null, null, exception instanceof AdvertisementException
          ? ((AdvertisementException) exception).getError() : AdError.INTERNAL_ERROR);
    }
  };

  private void notifyLoaded(final C config, final A ad, final AdError error) {
    ThreadPool.postOnMain(new Runnable() {
      @Override
      public void run() {
        // The config goes out before the ad or the failure, so even an answer with no fill still
        // passes on its list config.
        if (config != null) {
          onConfigLoaded(config);
        }
        if (ad != null) {
          onAdLoaded(ad);
        } else {
          onLoadFailed(error);
        }
      }
    });
  }
}
