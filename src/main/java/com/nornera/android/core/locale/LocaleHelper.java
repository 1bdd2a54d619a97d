/*
 * Converts a Locale to and from the underscore-joined string that Locale.toString gives.
 */
package com.nornera.android.core.locale;

import java.util.Locale;

/**
 * Writes locales as strings and reads them back.
 */
public final class LocaleHelper
{

  private LocaleHelper()
  {
  }

  /**
   * Returns the locale's language, country and variant joined by "_", for example "pt_BR".
   */
  public static String localeToString(Locale locale)
  {
    return locale.toString();
  }

  /**
   * Reads a locale written by {@link #localeToString(Locale)}.
   */
  public static Locale localeFromString(String string)
  {
    // Splitting into at most three parts keeps any underscores inside the variant. For example,
    // "en_US_POSIX_X" gives en, US and "POSIX_X", while "pt_BR" takes the two-part branch.
    String[] parts = string.split("_", 3);
    if (parts.length == 1)
    {
      return new Locale(parts[0]);
    }
    if (parts.length == 2)
    {
      return new Locale(parts[0], parts[1]);
    }
    return new Locale(parts[0], parts[1], parts[2]);
  }
}
