/*
 * Carries the reason a map image was rejected, with the parsing error as its cause when there is
 * one.
 */
package com.nornera.android.location.exception;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Thrown when an image is not a map: it cannot be parsed as SVG, or it lacks the floor element or
 * the size attributes a map must have.
 */
public class MapInvalidImageException extends NorneRaException
{

  public MapInvalidImageException(String message)
  {
    super(message);
  }

  public MapInvalidImageException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
