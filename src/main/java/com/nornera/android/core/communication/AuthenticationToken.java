package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token got from an authentication URL in exchange for an app key and secret, kept in the
 * preferences under the token's unique name together with the version of its model.
 */
public abstract class AuthenticationToken
{

  private static final String PREFS_NAME = "com.nornera.android.core.communication.AuthenticationToken";

  private final int mVersion;
  private String mAppKey;
  private String mSecret;
  private String mToken;

  /**
   * A token without key and secret, to be filled by {@link #restore(Context)}.
   *
   * @param version the version of this token's model
   */
  protected AuthenticationToken(int version)
  {
    mVersion = version;
  }

  /**
   * A token for the given key and secret, not yet authenticated. It is persisted at once, replacing
   * the stored one.
   *
   * @param version the version of this token's model
   */
  protected AuthenticationToken(Context context, int version, String appKey, String secret)
  {
    mVersion = version;
    mAppKey = appKey;
    mSecret = secret;
    persist(context);
  }

  /**
   * The URL the key and secret are sent to.
   */
  public abstract String getAuthenticationUrl();

  /**
   * The name this token is stored under.
   */
  public abstract String getUniqueName();

  /**
   * Called by restore when the stored model has an older version than this token's.
   */
  protected abstract void onUpgrade(int fromVersion, String jsonModel);

  /**
   * Called by restore when the stored model has a newer version than this token's.
   */
  protected abstract void onDowngrade(int fromVersion, String jsonModel);

  public String getAppKey()
  {
    return mAppKey;
  }

  public String getSecret()
  {
    return mSecret;
  }

  /**
   * The token, or null until authenticated.
   */
  public String getToken()
  {
    return mToken;
  }

  public boolean isAuthenticated()
  {
    return mToken != null;
  }

  /**
   * Sends the key and secret (JSON, "app_key" and "secret") to the authentication URL, keeps the
   * "token" of the answer and persists it. Must not be called on the main thread.
   */
  public void authenticate(final Context context) throws NorneRaException
  {
    JSONObject answer = Communication.executeSync(new SimpleJsonHttpRequestBuilder()
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        JSONObject body = new JSONObject();
        body.put("app_key", mAppKey);
        body.put("secret", mSecret);
        JsonRequestParams params = new JsonRequestParams(context, getAuthenticationUrl());
        params.setBody(body);
        return params;
      }
    });
    mToken = answer.optString("token", null);
    persist(context);
  }

  /**
   * Stores the key, secret and token under the unique name, with the model's version.
   */
  public void persist(Context context)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("version", mVersion);
      json.putOpt("app_key", mAppKey);
      json.putOpt("secret", mSecret);
      json.putOpt("token", mToken);
    }
    catch (JSONException e)
    {
      throw new IllegalStateException(e);
    }
    getPrefsEntry(context).put(getUniqueName(), json.toString()).commit();
  }

  /**
   * Reads the stored key, secret and token. A model of another version is handed to onUpgrade or
   * onDowngrade instead of being read. Nothing stored leaves the token as it is.
   */
  public void restore(Context context)
  {
    String stored = getPrefsEntry(context).getString(getUniqueName(), null);
    if (stored == null)
    {
      return;
    }
    try
    {
      JSONObject json = new JSONObject(stored);
      int storedVersion = json.getInt("version");
      if (storedVersion < mVersion)
      {
        onUpgrade(storedVersion, stored);
      }
      else if (storedVersion > mVersion)
      {
        onDowngrade(storedVersion, stored);
      }
      else
      {
        mAppKey = json.optString("app_key", null);
        mSecret = json.optString("secret", null);
        mToken = json.optString("token", null);
      }
    }
    catch (JSONException e)
    {
      // A stored model that cannot be read is left unread.
    }
  }

  private static SharedPreferencesManager.Entry getPrefsEntry(Context context)
  {
    return SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
  }
}
