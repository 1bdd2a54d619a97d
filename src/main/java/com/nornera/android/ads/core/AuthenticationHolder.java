/*
 * Holds one process-wide authentication id in a volatile field. getAuthenticationId lazily creates
 * a default id under double-checked locking. initialize replaces it with one built from the ads
 * key.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.ads.private_.AdsAuthenticationId;
import com.nornera.android.core.communication.AuthenticationId;

public class AuthenticationHolder {

  private static volatile AuthenticationId authenticationId;

  public static AuthenticationId getAuthenticationId(Context context) {

    if (authenticationId == null) {
      synchronized (AuthenticationHolder.class) {
        if (authenticationId == null) {
          authenticationId = new AdsAuthenticationId(context);
        }
      }
    }

    return authenticationId;
  }

  /**
   * Replaces any id created lazily before initialization.
   */
  public static void initialize(Context context, String adsKey) {
    synchronized (AuthenticationHolder.class) {
      authenticationId = new AdsAuthenticationId(context, adsKey);
    }
  }

  @Nullable
  public static String getClientIdOrEmpty(Context context) {
    String clientId = getAuthenticationId(context).getClientId();
    // Never returns null; a missing client id becomes an empty string.
    return clientId != null ? clientId : "";
  }
}
