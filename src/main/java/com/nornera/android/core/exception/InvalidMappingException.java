/*
 * A NorneRaException subtype for JSON mapping failures, made with a message and optionally the
 * cause underneath.
 */
package com.nornera.android.core.exception;

/**
 * Thrown when a model cannot be mapped to or from its JSON form.
 */
public class InvalidMappingException extends NorneRaException
{

  public InvalidMappingException(String message)
  {
    super(message);
  }

  public InvalidMappingException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
