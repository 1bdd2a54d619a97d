/*
 * Adds nothing to Advertisement: same JSON mapping, same required fields and same
 * InvalidMappingException, under the type that the native lists and VisualizationTracker take.
 */
package com.nornera.android.ads.private_;

import com.nornera.android.core.exception.InvalidMappingException;

import org.json.JSONObject;

/**
 * An ad loaded for the native lists, as the ad server sends it. Its views register their
 * visualization by it.
 */
public class AdData extends Advertisement
{
  public AdData(JSONObject json) throws InvalidMappingException
  {
    super(json);
  }
}
