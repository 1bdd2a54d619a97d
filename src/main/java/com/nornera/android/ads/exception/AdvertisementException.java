/*
 * Carries an AdError on top of NorneRaException so that the ad listeners can tell failures apart.
 * ERROR_HANDLER maps a raw request failure, made of a status code, the response bytes and a
 * throwable, to an AdvertisementException with the AdError that fits it. The response bytes are
 * never read.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;

import java.net.SocketTimeoutException;

/**
 * A failure of the ads sdk, with the {@link AdError} that tells listeners what went wrong.
 */
public class AdvertisementException extends NorneRaException
{

  /**
   * Turns every failure of an ad request into an AdvertisementException: one thrown while the
   * request is built is kept, a timeout gives TIMEOUT, no answer NETWORK_ERROR, an HTTP error
   * status SERVER_ERROR (INVALID_REQUEST for 4xx), anything else INTERNAL_ERROR.
   */
  public static final ErrorHandlerManager.ErrorHandler ERROR_HANDLER = new ErrorHandlerManager.ErrorHandler()
  {
    @Override
    public NorneRaException handleError(int statusCode, byte[] response, Throwable error)
    {
      // Checked first so that an AdError set earlier is not classified again by the branches
      // below.
      if (error instanceof AdvertisementException)
      {
        return (AdvertisementException) error;
      }

      AdError adError;
      // Comes before the IOException branch because SocketTimeoutException is an IOException, so
      // swapping them would turn timeouts into NETWORK_ERROR.
      if (error instanceof SocketTimeoutException)
      {
        adError = AdError.TIMEOUT;
      }
      else if (statusCode == ErrorHandlerManager.NO_STATUS && error instanceof java.io.IOException)
      {
        adError = AdError.NETWORK_ERROR;
      }
      else if (error == null && statusCode >= 400 && statusCode < 500)
      {
        adError = AdError.INVALID_REQUEST;
      }
      else if (error == null)
      {
        adError = AdError.SERVER_ERROR;
      }
      else
      {
        // An IOException that came with a status, or any throwable of another type, ends up here.
        adError = AdError.INTERNAL_ERROR;
      }
      // The status goes into the message and the original throwable is kept as the cause.
      return new AdvertisementException(adError, "Ad request failed (status " + statusCode + ")", error);
    }
  };

  private final AdError error;

  public AdvertisementException(AdError error, String message)
  {
    super(message);
    this.error = error;
  }

  public AdvertisementException(AdError error, String message, Throwable cause)
  {
    super(message, cause);
    this.error = error;
  }

  public AdError getError()
  {
    return error;
  }
}
