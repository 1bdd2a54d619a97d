/*
 * A WebView that remembers whether and where the user last lifted a finger, and passes page
 * starts, url loads and load errors on to an AdWebViewClient set later. A load counts as a click
 * only if a touch ended since the previous url decision, so redirects or script navigation without
 * a touch report false. Without a client, no url load is overridden and the events are dropped.
 */
package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdWebViewClient;

/**
 * WebView that shows an ad's html and tells its {@link AdWebViewClient} whether a url it is about
 * to load follows a touch of the user, i.e. is a click on the ad.
 */
@SuppressLint("ViewConstructor")
public class AdWebView extends WebView
{
  private AdWebViewClient client;
  private boolean clicked;
  private final PointF clickPoint = new PointF();

  public AdWebView(Context context)
  {
    super(context);
    setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        if (client != null)
        {
          client.onPageStarted(AdWebView.this);
        }
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url)
      {
        // A touch counts for the next url only.
        boolean wasClicked = clicked;
        clicked = false;
        return client != null && client.shouldOverrideUrl(AdWebView.this, url, wasClicked);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
      {
        if (client != null)
        {
          // Only ERROR_TIMEOUT maps to TIMEOUT; every other WebViewClient error code counts as a
          // network error.
          AdError error = errorCode == ERROR_TIMEOUT ? AdError.TIMEOUT : AdError.NETWORK_ERROR;
          client.onWebError(AdWebView.this, error, description, failingUrl);
        }
      }
    });
  }

  public void setAdWebViewClient(AdWebViewClient client)
  {
    this.client = client;
  }

  /**
   * Loads the ad's html as the page of this view.
   */
  public void loadHtml(String html)
  {
    loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
  }

  /**
   * Where the user last touched the view, in its own coordinates.
   */
  public PointF getClickPoint()
  {
    // Returns a copy, so callers can't move the stored point.
    return new PointF(clickPoint.x, clickPoint.y);
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Only ACTION_UP marks a click, so a touch still down or cancelled does not count.
    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      clicked = true;
      clickPoint.set(event.getX(), event.getY());
    }
    // The event still reaches the WebView, so the page handles the touch as usual.
    return super.onTouchEvent(event);
  }
}
