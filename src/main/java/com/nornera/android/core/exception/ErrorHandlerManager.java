/*
 * Turns a failed request into a NorneRaException by asking the registered ErrorHandlers in the
 * order they were added, with a generic exception as the fallback. The handler list is
 * copy-on-write, so handlers can be added while another thread is walking it.
 */
package com.nornera.android.core.exception;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Turns request failures into the SDK's exceptions. Each area adds the handler that knows its own
 * errors; the first handler that returns an exception wins.
 */
public class ErrorHandlerManager
{

  /** Status code given to the handlers when no HTTP answer was received. */
  public static final int NO_STATUS = -1;

  /**
   * Knows the errors of one area.
   */
  public interface ErrorHandler
  {
    /**
     * Returns the exception for the failure, or null when this handler does not know it.
     *
     * @param statusCode the HTTP status of the answer, or {@link #NO_STATUS} when there was none
     *                   (the request could not be built or sent)
     * @param response   the body of the answer, or null
     * @param error      what was thrown (building or sending the request, or converting its
     *                   answer), or null for an unsuccessful HTTP status
     */
    NorneRaException handleError(int statusCode, byte[] response, Throwable error);
  }

  /**
   * Iterating a copy-on-write list in handleError walks a snapshot, so it never throws
   * ConcurrentModificationException.
   */
  private final List<ErrorHandler> mHandlers = new CopyOnWriteArrayList<>();

  /**
   * Adds a handler. Handlers are asked in the order they were added.
   */
  public void addErrorHandler(ErrorHandler handler)
  {
    mHandlers.add(handler);
  }

  /**
   * Returns the exception of the first handler that knows the failure. Otherwise a thrown
   * {@link NorneRaException} is returned as it is, and anything else is wrapped in one.
   */
  public NorneRaException handleError(int statusCode, byte[] response, Throwable error)
  {
    for (ErrorHandler handler : mHandlers)
    {
      NorneRaException exception = handler.handleError(statusCode, response, error);
      if (exception != null)
      {
        return exception;
      }
    }
    // When no handler answers, an SDK exception that was thrown passes through unchanged, so its
    // subclass is kept.
    if (error instanceof NorneRaException)
    {
      return (NorneRaException) error;
    }
    if (error != null)
    {
      return new NorneRaException("Request failed", error);
    }
    // Reached only when nothing was thrown. For example, status 404 gives "Request failed with
    // HTTP status 404", and NO_STATUS with no error ends the text in -1.
    return new NorneRaException("Request failed with HTTP status " + statusCode);
  }
}
