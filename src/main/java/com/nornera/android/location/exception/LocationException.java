/*
 * Turns a server error body of kind "location" into a LocationException. Its serverMessage helper
 * also reads the bodies of the retail and retail map exceptions.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Thrown when the location server cannot locate the device from the data it was sent.
 */
public class LocationException extends NorneRaException
{

  /**
   * Knows the answers of the location server whose body is {"error": "location", "message": ...}.
   */
  public static final ErrorHandlerManager.ErrorHandler ERROR_HANDLER =
      new ErrorHandlerManager.ErrorHandler()
      {
        @Override
        public NorneRaException handleError(int statusCode, byte[] response, Throwable error)
        {
          // When the body is not a location error, no exception is made and null is returned.
          String message = serverMessage(response, "location");
          return message != null ? new LocationException(message) : null;
        }
      };

  public LocationException(String message)
  {
    super(message);
  }

  /**
   * Returns the message of an error answer of the given kind, or null when the body is not one.
   */
  static String serverMessage(byte[] response, String kind)
  {
    try
    {
      JSONObject json = new JSONObject(new String(response, StandardCharsets.UTF_8));
      // With kind "location", {"error":"location"} without a message gives "location" as the
      // message, {"error":"retail"} gives null, and a missing error key gives "" and so null.
      return kind.equals(json.optString("error")) ? json.optString("message", kind) : null;
    }
    catch (Exception e)
    {
      // No body, or a body that is not JSON: not an error of this kind.
      return null;
    }
  }
}
