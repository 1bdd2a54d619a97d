/*
 * Wraps the app's ads key as an AuthenticationId by handing it to the parent constructor; the
 * constructor without a key passes null.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;

/**
 * The app's id on the ad server: its ads key is its client id.
 */
public class AdsAuthenticationId extends AuthenticationId
{
  private static final long serialVersionUID = 1L;

  /**
   * An id without an ads key, used until the sdk is initialized with one.
   */
  public AdsAuthenticationId(Context context)
  {
    this(context, null);
  }

  public AdsAuthenticationId(Context context, String adsKey)
  {
    super(adsKey);
  }
}
