/*
 * An AdFetchRequest whose body also carries a route number naming the sdk component that asks;
 * every other field comes from the parent.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdType;

import org.json.JSONObject;

/**
 * A request to the ad server made by the sdk itself on behalf of one of its components. The route
 * tells the ad server which component asks (the native list adapters use 7) and is sent in the
 * body as "route".
 */
public class AdLoadRequest extends AdFetchRequest
{
  private final int route;

  public AdLoadRequest(AdType adType, AdRequest adRequest, int route)
  {
    super(adRequest, adType);
    this.route = route;
  }

  @Override
  public JSONObject toJson(Context context) throws Exception
  {
    // put returns the same JSONObject, so this is the parent's body with the route key added.
    return super.toJson(context).put("route", route);
  }
}
