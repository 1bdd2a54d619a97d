package com.nornera.android.core.communication;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Converts the body of an answer.
 *
 * @param <T> the type the body is converted to
 */
public interface DataConverter<T>
{

  /**
   * Reads the body as UTF-8 text holding one JSON object.
   */
  DataConverter<JSONObject> JSON = new DataConverter<JSONObject>()
  {
    @Override
    public JSONObject convert(byte[] data) throws Throwable
    {
      return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }
  };

  T convert(byte[] data) throws Throwable;
}
