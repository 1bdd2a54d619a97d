/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.nornera.android.location.private_;

/**
 * Thrown when a part of an SVG document that was asked for is not there.
 */
public class SvgException extends Exception
{

  public SvgException(String message)
  {
    super(message);
  }
}
