package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.exception.ErrorHandlerManager;

import org.json.JSONObject;

/**
 * A request builder whose answer is a JSON object.
 */
public abstract class SimpleJsonHttpRequestBuilder extends SimpleHttpRequestBuilder
{

  public SimpleJsonHttpRequestBuilder()
  {
    super();
  }

  public SimpleJsonHttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
  {
    super(errorHandlerManager);
  }

  @Override
  public JSONObject convert(byte[] data) throws Throwable
  {
    return DataConverter.JSON.convert(data);
  }
}
