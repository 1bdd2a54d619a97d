/*
 * Turns a server error body of kind "retail" into a RetailException. The body is parsed by
 * LocationException.serverMessage.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Thrown when a retail, or its stores, cannot be found or read on the server.
 */
public class RetailException extends NorneRaException
{

  /**
   * Knows the answers of the server whose body is {"error": "retail", "message": ...}.
   */
  public static final ErrorHandlerManager.ErrorHandler ERROR_HANDLER =
      new ErrorHandlerManager.ErrorHandler()
      {
        @Override
        public NorneRaException handleError(int statusCode, byte[] response, Throwable error)
        {
          // A body that is not JSON, or has another error kind, gives null and no exception. A
          // "retail" body without a message gives the message "retail".
          String message = LocationException.serverMessage(response, "retail");
          return message != null ? new RetailException(message) : null;
        }
      };

  public RetailException(String message)
  {
    super(message);
  }
}
