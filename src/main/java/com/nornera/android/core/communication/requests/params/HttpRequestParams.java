package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a request sends: its URL, the parameters added to the URL's query, its headers and its
 * body. A request with a body is sent as POST, one without as GET.
 */
public class HttpRequestParams
{

  private final Context mContext;
  private final String mUrl;
  private final Map<String, String> mUrlParams = new LinkedHashMap<>();
  private Map<String, String> mHeaders = new LinkedHashMap<>();
  private byte[] mBody;

  public HttpRequestParams(Context context, String url)
  {
    mContext = context;
    mUrl = url;
  }

  public Context getContext()
  {
    return mContext;
  }

  /**
   * Adds a parameter to the URL's query. A parameter with a null value is left out of the query.
   */
  public void addUrlParam(String name, String value)
  {
    mUrlParams.put(name, value);
  }

  public void addHeader(String name, String value)
  {
    mHeaders.put(name, value);
  }

  /**
   * Replaces every header with the given ones.
   */
  public void setHeaders(Map<String, String> headers)
  {
    mHeaders = new LinkedHashMap<>(headers);
  }

  public Map<String, String> getHeaders()
  {
    return mHeaders;
  }

  public void setBody(byte[] body)
  {
    mBody = body;
  }

  /**
   * The body, or null when there is none.
   */
  public byte[] getBody()
  {
    return mBody;
  }

  /**
   * "POST" when there is a body, "GET" otherwise.
   */
  public String getMethod()
  {
    return mBody != null ? "POST" : "GET";
  }

  /**
   * The URL with the URL parameters added to its query, each name and value URL-encoded. For
   * example "http://host/path" with a=1 and b="x y" gives "http://host/path?a=1&b=x+y".
   */
  public String getUrl()
  {
    StringBuilder url = new StringBuilder(mUrl);
    char separator = mUrl.indexOf('?') >= 0 ? '&' : '?';
    for (Map.Entry<String, String> param : mUrlParams.entrySet())
    {
      if (param.getValue() != null)
      {
        url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
        separator = '&';
      }
    }
    return url.toString();
  }

  private static String encode(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
