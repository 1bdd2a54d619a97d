/*
 * Covers UrlUtils.extractParamsFromQuery, which turns a query string into decoded params, and the
 * Validator checks, which throw NorneRaAPIException with a message naming the checked value.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.exception.NorneRaAPIException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ValidatorAndUrlUtilsTest
{

  @Test
  public void queryIsParsedIntoDecodedParams()
  {
    // Trace: pairs split on "&" and each on its first "=" only, so "token=a%20b=c" gives "a b=c"
    // after percent-decoding, and "flag" with no "=" maps to "".
    HashMap<String, Object> params = UrlUtils.extractParamsFromQuery("source=inloco&token=a%20b=c&flag");
    assertEquals(3, params.size());
    assertEquals("inloco", params.get("source"));
    assertEquals("a b=c", params.get("token"));
    assertEquals("", params.get("flag"));
  }

  @Test
  public void checksRejectWithTheGivenName()
  {
    assertRejected(() -> Validator.notNull(null, "LocationData"), "LocationData");
    assertRejected(() -> Validator.notNullNorEmpty("", "token"), "token");
    assertRejected(() -> Validator.notNullNorEmpty(null, "token"), "token");
    assertRejected(() -> Validator.authenticationIdAccess(new AuthenticationId(null)), "client id");
    assertRejected(() -> Validator.authenticationIdAccess(null), "client id");

    // notNull accepts an empty string; only null is rejected.
    Validator.notNull("", "x");
    Validator.authenticationIdAccess(new AuthenticationId("key"));
    // clientId returns false for an empty key instead of throwing as authenticationIdAccess does.
    assertFalse(Validator.clientId(new AuthenticationId("")));
    assertTrue(Validator.isNullOrEmpty(""));
    // A single space counts as not empty.
    assertFalse(Validator.isNullOrEmpty(" "));
    // Robolectric runs API 35, above the minimum of 14.
    assertTrue(Validator.isValidSDKVersion());
  }

  /**
   * fail throws an AssertionError, which is not a NorneRaAPIException, so an accepted value
   * escapes the catch and fails the test; the message is used as the failure text.
   */
  private static void assertRejected(Runnable check, String name)
  {
    try
    {
      check.run();
      fail("accepted, expected a rejection naming " + name);
    }
    catch (NorneRaAPIException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains(name));
    }
  }
}
