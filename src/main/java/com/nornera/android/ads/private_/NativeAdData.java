/*
 * Extends the ad mapping with the texts of a native ad row. The parent checks the required fields
 * first. Title, description and call to action are each null when absent, so a row must cope with
 * any of them missing.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

/**
 * A native ad: besides the fields of every ad, the texts an ad row shows, e.g.
 * {"title":"...","description":"...","call_to_action":"Open",...}.
 */
public class NativeAdData extends AdData
{
  private final String title;
  private final String description;
  private final String callToAction;

  public NativeAdData(JSONObject json) throws InvalidMappingException
  {
    super(json);
    title = json.optString("title", null);
    description = json.optString("description", null);
    callToAction = json.optString("call_to_action", null);
  }

  public String getTitle()
  {
    return title;
  }

  public String getDescription()
  {
    return description;
  }

  public String getCallToAction()
  {
    return callToAction;
  }
}
