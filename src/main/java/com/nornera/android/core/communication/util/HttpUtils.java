/*
 * Builds header maps for the SDK's requests. Each call returns a new LinkedHashMap, so a caller
 * can add headers without changing those of other requests.
 */
package com.nornera.android.core.communication.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Header sets used by the SDK's requests.
 */
public final class HttpUtils
{

  private HttpUtils()
  {
  }

  /**
   * Headers of a request that accepts an answer of any type.
   */
  public static Map<String, String> getHeaderGroupForAnything()
  {
    Map<String, String> headers = new LinkedHashMap<>();
    headers.put("Accept", "*/*");
    return headers;
  }
}
