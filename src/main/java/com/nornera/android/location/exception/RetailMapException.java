/*
 * Turns a server error body of kind "retail_map" into a RetailMapException. The body is parsed by
 * LocationException.serverMessage.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Thrown when a retail map cannot be found or read on the server.
 */
public class RetailMapException extends NorneRaException
{

  /**
   * Knows the answers of the server whose body is {"error": "retail_map", "message": ...}.
   */
  public static final ErrorHandlerManager.ErrorHandler ERROR_HANDLER =
      new ErrorHandlerManager.ErrorHandler()
      {
        @Override
        public NorneRaException handleError(int statusCode, byte[] response, Throwable error)
        {
          // A body that is not JSON, or has another error kind, gives null. A "retail_map" body
          // without a message gives "retail_map".
          String message = LocationException.serverMessage(response, "retail_map");
          return message != null ? new RetailMapException(message) : null;
        }
      };

  public RetailMapException(String message)
  {
    super(message);
  }
}
