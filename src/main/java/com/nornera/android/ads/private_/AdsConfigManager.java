/*
 * Fetches the ads configuration JSON from the server and stores its text in shared preferences.
 * Readers answer by parsing the stored text on each call. refresh is asynchronous: only a
 * successful answer replaces the stored copy, and the caller's listener, if any, is told after
 * that write. Readers never wait for the network. Before any refresh succeeds, or when the stored
 * text can't be parsed, they see an empty object, so the critical error part is null and geofences
 * are off.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ads configuration the ad server gives the app, kept in the preferences so a launch uses the
 * configuration of the last refresh until a new one arrives, e.g.
 * {"critical_error":{"enabled":true},"geofence_configuration":false}.
 */
public final class AdsConfigManager
{
  private static final String PREFS_NAME = "com.nornera.android.ads.private_.AdsConfigManager";
  /**
   * Key of the stored configuration text inside this class's own preferences entry.
   */
  private static final String PREFS_CONFIG = PREFS_NAME + "#CONFIG";

  private AdsConfigManager()
  {
  }

  /**
   * Asks the ad server for the configuration and keeps it. The listener, which may be null, hears
   * the new configuration or the failure; after a failure the kept configuration stays in use.
   */
  public static void refresh(final Context context, final RequestListener<JSONObject> listener)
  {
    Communication.executeAsync(new SimpleJsonHttpRequestBuilder()
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        HttpRequestParams params = new HttpRequestParams(context, AdsUrls.getConfigUrl());
        params.addUrlParam("app_id", AuthenticationHolder.getAuthenticationId(context).getClientId());
        return params;
      }
    }, new RequestListener<JSONObject>()
    {
      @Override
      public void onRequestFinished(JSONObject config)
      {
        // Saved before the caller's listener runs. The whole answer replaces the old text, so a
        // key missing from the new answer falls back to its default.
        getPrefsEntry(context).put(PREFS_CONFIG, config.toString()).commit();
        if (listener != null)
        {
          listener.onRequestFinished(config);
        }
      }

      @Override
      public void onRequestFailed(NorneRaException exception)
      {
        if (listener != null)
        {
          listener.onRequestFailed(exception);
        }
      }
    });
  }

  /**
   * The critical error part of the configuration, or null when it has none.
   */
  public static JSONObject getCriticalErrorConfig(Context context)
  {
    return getConfig(context).optJSONObject("critical_error");
  }

  /**
   * Whether the configuration enables the geofences of the ads configuration; false until a
   * configuration says so.
   */
  public static boolean isGeofenceConfigurationEnabled(Context context)
  {
    return getConfig(context).optBoolean("geofence_configuration", false);
  }

  private static JSONObject getConfig(Context context)
  {
    try
    {
      // Parsed anew from the stored text on every call, with "{}" when nothing is stored yet.
      return new JSONObject(getPrefsEntry(context).getString(PREFS_CONFIG, "{}"));
    }
    catch (JSONException e)
    {
      // Stored text that is not valid JSON reads as an empty configuration.
      return new JSONObject();
    }
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
  }
}
