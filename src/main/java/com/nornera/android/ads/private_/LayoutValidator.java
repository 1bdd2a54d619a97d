/*
 * Checks an inflated native ad layout and throws on the first problem found. The title is checked
 * first for presence, then for being a TextView, the same type check the description and call to
 * action get; those two pass when absent.
 */
package com.nornera.android.ads.private_;

import android.view.View;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.exception.AdvertisementException;

/**
 * Checks a native ad layout before it is used: it must hold a TextView with the id
 * ads_native_title, and the views with the ids ads_native_description and
 * ads_native_call_to_action, where present, must be TextViews (a Button is one).
 */
public final class LayoutValidator
{
  private LayoutValidator()
  {
  }

  /**
   * @param view the inflated layout
   * @throws AdvertisementException with {@link AdError#INTERNAL_ERROR} naming the first view that
   *                                breaks the rules
   */
  public static void validate(View view) throws AdvertisementException
  {
    // Only the title is required; checkTextView on its own would accept a missing view.
    if (view.findViewById(R.id.ads_native_title) == null)
    {
      throw new AdvertisementException(AdError.INTERNAL_ERROR, "The layout has no view with the id ads_native_title");
    }
    checkTextView(view, R.id.ads_native_title, "ads_native_title");
    checkTextView(view, R.id.ads_native_description, "ads_native_description");
    checkTextView(view, R.id.ads_native_call_to_action, "ads_native_call_to_action");
  }

  private static void checkTextView(View view, int id, String name) throws AdvertisementException
  {
    // findViewById also matches the given view itself, so the root may be the view being checked.
    View found = view.findViewById(id);
    if (found != null && !(found instanceof TextView))
    {
      throw new AdvertisementException(AdError.INTERNAL_ERROR, "The view with the id " + name + " is a "
          + found.getClass().getName() + ", not a TextView");
    }
  }
}
