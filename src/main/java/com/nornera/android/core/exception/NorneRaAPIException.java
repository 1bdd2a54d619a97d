/*
 * An unchecked exception for misuse of the SDK's API. Unlike NorneRaException it extends
 * RuntimeException, so callers are not made to catch it.
 */
package com.nornera.android.core.exception;

/**
 * Thrown when the SDK's API is called with arguments or in a state it does not accept, for example
 * a required argument that is null. Unchecked, so it can be thrown from any call.
 */
public class NorneRaAPIException extends RuntimeException
{

  public NorneRaAPIException(String message)
  {
    super(message);
  }

  public NorneRaAPIException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
