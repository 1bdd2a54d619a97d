package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Receives the outcome of an asynchronous request. Exactly one of the methods is called, on the
 * background thread that ran the request, unless the request was cancelled first.
 *
 * @param <T> the type the request's answer is converted to
 */
public interface RequestListener<T>
{

  /**
   * Called with the converted answer of a successful request.
   */
  void onRequestFinished(T data);

  /**
   * Called with the exception the request's error handlers made of its failure.
   */
  void onRequestFailed(NorneRaException exception);
}
