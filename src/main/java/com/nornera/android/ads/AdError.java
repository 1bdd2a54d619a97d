package com.nornera.android.ads;

/**
 * Why an ad could not be loaded or shown. Listeners receive one of these constants.
 */
public enum AdError
{
  /**
   * The request could not be made: the sdk was not initialized or has no valid ads key.
   */
  INVALID_REQUEST,

  /**
   * The ad server had no ad for the request.
   */
  NO_FILL,

  /**
   * The ad server did not answer in time.
   */
  TIMEOUT,

  /**
   * The ad server or the ad content could not be reached.
   */
  NETWORK_ERROR,

  /**
   * The ad server answered with an error.
   */
  SERVER_ERROR,

  /**
   * Any other failure.
   */
  INTERNAL_ERROR
}
