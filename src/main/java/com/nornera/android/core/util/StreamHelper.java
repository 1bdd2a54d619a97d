/*
 * Wraps a byte array in an input stream.
 */
package com.nornera.android.core.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Turns data into streams.
 */
public final class StreamHelper
{

  private StreamHelper()
  {
  }

  /**
   * Returns a stream that reads the bytes.
   */
  public static InputStream fromBytes(byte[] bytes)
  {
    // ByteArrayInputStream reads the given array itself, without copying it, so later changes to
    // the array show in the stream.
    return new ByteArrayInputStream(bytes);
  }
}
