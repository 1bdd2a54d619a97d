/*
 * Splits a query string into name-value pairs and URL-decodes each side as UTF-8 into a map.
 */
package com.nornera.android.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Reads the parts of URLs.
 */
public final class UrlUtils
{

  private UrlUtils()
  {
  }

  /**
   * Returns the parameters of a query such as "a=1&b=2" by name, decoded. A parameter without "="
   * has the empty string as its value.
   */
  public static HashMap<String, Object> extractParamsFromQuery(String query)
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    // Pairs are split on every '&', and a name given twice keeps its later value: "a=1&b&a=3"
    // gives a as "3" and b with no value.
    for (String pair : query.split("&"))
    {
      int equals = pair.indexOf('=');
      String name = equals < 0 ? pair : pair.substring(0, equals);
      // Only the first '=' splits a pair, so "a=b=c" gives a as "b=c".
      String value = equals < 0 ? "" : pair.substring(equals + 1);
      params.put(decode(name), decode(value));
    }
    return params;
  }

  private static String decode(String value)
  {
    try
    {
      // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed '%'
      // escape, which this method passes on.
      return URLDecoder.decode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform supports UTF-8, so this branch does not run in practice.
      throw new IllegalStateException(e);
    }
  }
}
