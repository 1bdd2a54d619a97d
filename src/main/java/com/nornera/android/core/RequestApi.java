package com.nornera.android.core;

import android.content.Context;

import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.NorneRaException;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Requests shared by the SDK's areas.
 */
public final class RequestApi
{

  private RequestApi()
  {
  }

  /**
   * Calls the given url (GET) in the background. The answer's body is discarded, so a successful
   * call hands the listener null.
   *
   * @return the request, so it can be cancelled
   */
  public static Request registerUrl(final Context context, final String url, RequestListener<Void> listener)
  {
    return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder()
    {
      @Override
      public Void convert(byte[] data) throws Throwable
      {
        return null;
      }

      @Override
      public HttpRequestParams build() throws Throwable
      {
        return new HttpRequestParams(context, url);
      }
    }, listener));
  }

  /**
   * Calls each of the given urls in the background. The listener is called once: finished when
   * every call succeeded (at once for an empty collection), failed with the first failure.
   */
  public static void registerUrls(Context context, Collection<String> urls, final RequestListener<Void> listener)
  {
    if (urls.isEmpty())
    {
      if (listener != null)
      {
        listener.onRequestFinished(null);
      }
      return;
    }
    final AtomicInteger remaining = new AtomicInteger(urls.size());
    final AtomicBoolean failed = new AtomicBoolean(false);
    for (String url : urls)
    {
      registerUrl(context, url, new RequestListener<Void>()
      {
        @Override
        public void onRequestFinished(Void data)
        {
          if (remaining.decrementAndGet() == 0 && !failed.get() && listener != null)
          {
            listener.onRequestFinished(null);
          }
        }

        @Override
        public void onRequestFailed(NorneRaException exception)
        {
          if (failed.compareAndSet(false, true) && listener != null)
          {
            listener.onRequestFailed(exception);
          }
        }
      });
    }
  }
}
