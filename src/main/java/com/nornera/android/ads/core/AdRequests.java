/*
 * Sends every ad-related server call through one lazily created instance. Each static method
 * fetches that instance and delegates to an instance method. Most of those methods hand
 * Communication.executeAsync an anonymous builder whose build callback checks its inputs and
 * assembles the URL, headers and parameters. All these builders share one ErrorHandlerManager,
 * which has the advertisement error handler registered in the static block. fetchAd,
 * sendBackToAppUrl and registerUrl return a Request, so the caller can cancel it. sendToken and
 * sendAdIdentifiers return nothing.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdFetchRequest;
import com.nornera.android.ads.private_.AdsSdkState;
import com.nornera.android.ads.private_.AdsUrls;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.RequestApi;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import org.json.JSONObject;

/**
 * <p>Requests module</p>
 * All ad related server calls go through this class.
 */
public class AdRequests {
  /**
   * Created on the first getInstance call; the contexts passed to later calls are ignored.
   */
  @AccessedByTests
  private static AdRequests instance;

  private final static String logTag = Logger.makeTag(AdRequests.class);

  /**
   * Shared by every builder below; the static block adds the advertisement handler once, when the
   * class loads, before any request can be built.
   */
  private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

  static {
    errorHandlerManager.addErrorHandler(AdvertisementException.ERROR_HANDLER);
  }

  /**
   * Gets filled ads from server
   *
   * @param context  context
   * @param adRequest The ad request
   * @param listener Receives the server response
   * @return A request object, so it can be cancelled if necessary.
   */
  static Request fetchAd(Context context, final AdFetchRequest adRequest, RequestListener<JSONObject> listener)
  {
    return getInstance(context).fetchAdInternal(adRequest, listener);
  }

  /**
   * The request's own timeout and retry count are passed to executeAsync, unlike the other calls
   * here.
   */
  private Request fetchAdInternal(final AdFetchRequest adRequest, RequestListener<JSONObject> listener)
  {
    return Request.get(Communication.executeAsync(new SimpleJsonHttpRequestBuilder(errorHandlerManager)
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        // Throws from build if the SDK is not ready, before the body is serialised, so the
        // listener sees the failure instead of a request being sent.
        AdsSdkState.checkReady(AppContext.get());
        JSONObject body = adRequest.toJson(AppContext.get());
        JsonRequestParams params = new JsonRequestParams(AppContext.get(), AdsUrls.getAdRequestUrl());
        params.setBody(body);
        // An ad unit id takes precedence; the app_id built from the stored client id is sent only
        // when the request has no unit id.
        if (adRequest.getAdUnitId() != null)
        {
          params.addUrlParam("ad_unit_id", adRequest.getAdUnitId());
        }
        else
        {
          String clientId = AuthenticationHolder.getAuthenticationId(AppContext.get()).getClientId();
          params.addUrlParam("app_id", clientId);
        }
        return params;
      }
    }, listener, adRequest.getTimeout(), adRequest.getRetries()));
  }

  /**
   * Calls the back to application url, sending the given duration.
   *
   * @param url      The back to application url to call.
   * @param listener Receives the request result
   * @return A request object, so it can be cancelled if necessary.
   */
  public static Request sendBackToAppUrl(Context context, final String url, final long duration, RequestListener<Void> listener)
  {
    return getInstance(context).sendBackToAppUrlInternal(url, duration, listener);
  }

  public Request sendBackToAppUrlInternal(final String url, final long duration, RequestListener<Void> listener)
  {
    return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder(errorHandlerManager)
    {
      // The response body is discarded; only success or failure reaches the listener.
      @Override
      public Void convert(byte[] data) throws Throwable
      {
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // A null url makes build throw with this message, so no request is made.
        Validator.notNull(url, "Missing back to application url");
        HttpRequestParams params = new HttpRequestParams(AppContext.get(), url);
        params.setHeaders(HttpUtils.getHeaderGroupForAnything());
        // The duration goes as a decimal string, e.g. 1500 becomes "1500".
        params.addUrlParam("duration", String.valueOf(duration));
        return params;
      }
    }, listener));
  }

  /**
   * Sends the given token to the server.
   */
  public static void sendToken(Context context, final String token, RequestListener<Void> listener) throws NorneRaException
  {
    getInstance(context).sendTokenInternal(token, listener);
  }

  private void sendTokenInternal(final String token, RequestListener<Void> listener) throws NorneRaException
  {
    // The executeAsync result is not wrapped or returned here.
    Communication.executeAsync(new SimpleHttpRequestBuilder(errorHandlerManager)
    {
      @Override
      public Void convert(byte[] data) throws Throwable
      {
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // A null or empty token fails the build before any URL is assembled.
        Validator.notNullNorEmpty(token, "token");
        HttpRequestParams params = new HttpRequestParams(AppContext.get(), AdsUrls.getTokenUrl());
        params.addUrlParam("token", token);
        return params;
      }
    }, listener);
  }

  public static void sendAdIdentifiers(
      Context context,
      final String packageName,
      final String adId,
      final String ilmId,
      final String googleAid,
      RequestListener<Void> listener)
  {
    getInstance(context).sendAdIdentifiersInternal(packageName, adId, ilmId, googleAid, listener);
  }

  @VisibleForTesting
  protected void sendAdIdentifiersInternal(
      final String packageName,
      final String adId,
      final String ilmId,
      final String googleAid,
      RequestListener<Void> listener)
  {
    Communication.executeAsync(new SimpleHttpRequestBuilder(errorHandlerManager)
    {
      @Override
      public Void convert(byte[] data) throws Throwable
      {
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        // Unlike sendToken, these values are added without any validation.
        HttpRequestParams params = new HttpRequestParams(AppContext.get(), AdsUrls.getAdIdentifiersUrl());
        params.addUrlParam("package_name", packageName);
        params.addUrlParam("ad_id", adId);
        params.addUrlParam("ilm_id", ilmId);
        params.addUrlParam("google_aid", googleAid);
        return params;
      }
    }, listener);
  }

  /**
   * Calls the given url through the request api.
   */
  public static Request registerUrl(Context context, final String url, RequestListener<Void> listener)
  {
    return getInstance(context).registerUrlInternal(url, listener);
  }

  public Request registerUrlInternal(final String url, RequestListener<Void> listener)
  {
    // Goes through the core RequestApi instead of a builder, so errorHandlerManager does not apply
    // to this call.
    return RequestApi.registerUrl(AppContext.get(), url, listener);
  }

  /**
   * Synchronized, so concurrent first calls still create only one instance.
   */
  public synchronized static AdRequests getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new AdRequests(context);
    }
    return instance;
  }

  /**
   * Each construction overwrites the global AppContext with the given context.
   */
  public AdRequests(Context context)
  {
    AppContext.set(context);
  }
}
