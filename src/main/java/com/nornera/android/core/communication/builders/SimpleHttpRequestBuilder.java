package com.nornera.android.core.communication.builders;

import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;

/**
 * Describes one request for {@link com.nornera.android.core.communication.Communication}:
 * build() makes what is sent, convert() turns the answer's body into the result, and the error
 * handler manager turns failures into the SDK's exceptions.
 */
public abstract class SimpleHttpRequestBuilder
{

  private final ErrorHandlerManager mErrorHandlerManager;

  /**
   * A builder whose failures go through an error handler manager without handlers.
   */
  public SimpleHttpRequestBuilder()
  {
    this(new ErrorHandlerManager());
  }

  public SimpleHttpRequestBuilder(ErrorHandlerManager errorHandlerManager)
  {
    mErrorHandlerManager = errorHandlerManager;
  }

  public ErrorHandlerManager getErrorHandlerManager()
  {
    return mErrorHandlerManager;
  }

  /**
   * Makes what is sent. Runs when the request executes, so anything it throws fails the request.
   */
  public abstract HttpRequestParams build() throws Throwable;

  /**
   * Turns the body of a successful answer into the request's result.
   */
  public abstract Object convert(byte[] data) throws Throwable;

  /**
   * Called after each HTTP exchange with what happened in it. Does nothing unless overridden.
   */
  public void handleRequestOverview(RequestOverview requestOverview) throws Throwable
  {
  }
}
