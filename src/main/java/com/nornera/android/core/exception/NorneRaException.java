/*
 * The SDK's checked base exception, with a helper that puts its class, message and cause on one
 * line for logs.
 */
package com.nornera.android.core.exception;

/**
 * Base of the SDK's checked exceptions. Request failures reach the listeners as this type.
 */
public class NorneRaException extends Exception
{

  public NorneRaException(String message)
  {
    super(message);
  }

  public NorneRaException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public NorneRaException(Throwable cause)
  {
    super(cause);
  }

  /**
   * Returns the exception's simple class name and its message, followed by the cause when there is
   * one. For example "NorneRaException: Request failed (java.net.ConnectException: refused)".
   */
  public String getFormattedMessage()
  {
    String formatted = getClass().getSimpleName() + ": " + getMessage();
    // Only a cause other than this exception is added. Without one the result is just "SimpleName:
    // message".
    if (getCause() != null && getCause() != this)
    {
      formatted += " (" + getCause() + ")";
    }
    return formatted;
  }
}
