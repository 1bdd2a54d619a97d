package com.nornera.android.core.communication.requests.params;

import android.content.Context;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Request parameters of a request whose body is JSON: the Content-Type header is set to JSON.
 */
public class JsonRequestParams extends HttpRequestParams
{

  public JsonRequestParams(Context context, String url)
  {
    super(context, url);
    addHeader("Content-Type", "application/json; charset=utf-8");
  }

  /**
   * Sends the given object, as UTF-8 text, as the body.
   */
  public void setBody(JSONObject body)
  {
    setBody(body.toString().getBytes(StandardCharsets.UTF_8));
  }
}
