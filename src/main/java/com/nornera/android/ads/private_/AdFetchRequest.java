/*
 * Describes one ad request: it pairs the app's AdRequest with the wanted AdType and turns them
 * into the JSON body sent to the server. The timeout is a fixed ten seconds and there are no
 * retries. Optional fields left unset on the AdRequest are left out of the body instead of being
 * sent as null.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.core.AdsSetup;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One request to the ad server: the app's {@link AdRequest} for an ad of one {@link AdType}.
 */
public class AdFetchRequest
{
  /** How long the ad server has to answer, in milliseconds. */
  private static final long TIMEOUT = 10000;

  private final AdRequest adRequest;
  private final AdType adType;

  public AdFetchRequest(AdRequest adRequest, AdType adType)
  {
    this.adRequest = adRequest;
    this.adType = adType;
  }

  public String getAdUnitId()
  {
    return adRequest.getAdUnitId();
  }

  public long getTimeout()
  {
    return TIMEOUT;
  }

  /**
   * Ad requests are not repeated: a failed one is reported at once.
   */
  public int getRetries()
  {
    return 0;
  }

  /**
   * The request body: the ad type, whether this is a development device (which gets test ads),
   * and each field the app set on its AdRequest.
   */
  public JSONObject toJson(Context context) throws Exception
  {
    JSONObject json = new JSONObject();
    json.put("ad_type", adType.parseToJSON(null));
    // Read at each call, so the flag reflects the environment at the moment the body is built.
    json.put("development", AdsSetup.isDevelopmentEnvironment(context));
    if (adRequest.getUserProfile() != null)
    {
      json.put("user_profile", adRequest.getUserProfile().toJson());
    }
    if (adRequest.getKeywords() != null)
    {
      json.put("keywords", new JSONArray(adRequest.getKeywords()));
    }
    if (adRequest.getTags() != null)
    {
      json.put("tags", new JSONArray(adRequest.getTags()));
    }
    if (adRequest.getLocale() != null)
    {
      json.put("locale", adRequest.getLocale().toString());
    }
    // putOpt skips a null value, so each of these optional strings appears only when the app set
    // it.
    json.putOpt("request_agent", adRequest.getRequestAgent());
    json.putOpt("query", adRequest.getQuery());
    // The unspecified marker is never sent; any other value goes out exactly as the app set it.
    if (adRequest.getTaggedForChildren() != AdRequest.TAGGED_CHILDREN_UNSPECIFIED)
    {
      json.put("tagged_for_children", adRequest.getTaggedForChildren());
    }
    json.putOpt("test_html", adRequest.getTestHtml());
    json.putOpt("creative_id", adRequest.getCreativeId());
    // Only a true value is written; when the option is off, the key is absent rather than false.
    if (adRequest.isNativeListConfigEnabled())
    {
      json.put("native_list_config", true);
    }
    return json;
  }
}
