/*
 * Builds each ad server address by appending a fixed path to a base read from a system property.
 * The property is read on every call, so a change takes effect at the next request. While it is
 * unset, callers get null; with a base B, getConfigUrl gives B followed by "/ads/config".
 */
package com.nornera.android.ads.private_;

/**
 * Addresses of the ad server. The server's base address is the setting (Java system property)
 * nornera.ads.url, e.g. http://127.0.0.1:40123, to which each address appends its path. While the
 * setting is unset there is no address and every method returns null.
 */
public final class AdsUrls
{
  public static final String SETTING = "nornera.ads.url";

  private AdsUrls()
  {
  }

  /** Where ads are fetched. */
  public static String getAdRequestUrl()
  {
    return url("/ads/request");
  }

  /** Where the token of an install referrer is sent. */
  public static String getTokenUrl()
  {
    return url("/ads/token");
  }

  /** Where the app's identifiers are sent on its first opening. */
  public static String getAdIdentifiersUrl()
  {
    return url("/ads/identifiers");
  }

  /** Where the ads configuration is read. */
  public static String getConfigUrl()
  {
    return url("/ads/config");
  }

  /** Where the ads analytics events are sent. */
  public static String getAnalyticsUrl()
  {
    return url("/ads/analytics");
  }

  private static String url(String path)
  {
    String base = System.getProperty(SETTING);
    // No separator is added, so a base that ends in a slash gives a double slash before the path.
    return base != null ? base + path : null;
  }
}
