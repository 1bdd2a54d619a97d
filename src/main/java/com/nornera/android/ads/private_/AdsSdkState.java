/*
 * Records whether initialization has run and checks that ads may be requested. checkReady tests
 * three things in order: the set-up flag, the sdk module's validity and the ads key. It throws
 * INVALID_REQUEST with a message that tells a missing init apart from an init without a valid key.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.core.Environment;
import com.nornera.android.core.util.Validator;

/**
 * Whether the ads sdk is ready to request ads: set up by NorneRa.init, with a valid sdk module and
 * an ads key.
 */
public final class AdsSdkState
{
  /**
   * volatile, so a thread calling checkReady sees the write made by setUp; nothing here sets it
   * back to false.
   */
  private static volatile boolean setUp;

  private AdsSdkState()
  {
  }

  /**
   * Marks the sdk as set up. AdsInitializer calls this once, after the authentication id is set.
   */
  public static void setUp(Context context)
  {
    setUp = true;
  }

  /**
   * Whether the app gave an ads key.
   */
  public static boolean hasCredentials(Context context)
  {
    return Validator.clientId(AuthenticationHolder.getAuthenticationId(context));
  }

  /**
   * Throws, with {@link AdError#INVALID_REQUEST}, when ads cannot be requested yet.
   */
  public static void checkReady(Context context) throws AdvertisementException
  {
    if (!setUp)
    {
      throw new AdvertisementException(AdError.INVALID_REQUEST,
          "NorneRa.init must be called before ads are requested");
    }
    if (!Environment.CoreModulesManager.SDK.isValid() || !hasCredentials(context))
    {
      throw new AdvertisementException(AdError.INVALID_REQUEST,
          "NorneRa.init was called without a valid ads key");
    }
  }
}
