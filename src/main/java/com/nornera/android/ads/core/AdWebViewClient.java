/*
 * Provides no-op ad web view callbacks for subclasses to override.
 */
package com.nornera.android.ads.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

public class AdWebViewClient
{

  public void onPageStarted(@NonNull AdWebView view)
  {
  }

  /**
   * Returning false by default lets the web view handle every URL itself, clicked or not.
   */
  public boolean shouldOverrideUrl(@NonNull AdWebView view, String url, boolean clicked)
  {
    return false;
  }

  public void onWebError(@NonNull AdWebView view, @NonNull AdError error, @Nullable String description, @Nullable String failingUrl)
  {
  }
}
