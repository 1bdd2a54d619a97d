/*
 * A mutable profile with optional gender and age, built by chained setters and turned into JSON
 * for ad requests. An age below zero, -1 by default, means unset and is left out of the JSON, as
 * is a null gender.
 */
package com.nornera.android.ads.profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * What the app knows of its user, sent with an ad request so the ad server can target its ads.
 * Unset fields are left out of the request.
 */
public final class UserProfile
{
  public enum Gender
  {
    MALE, FEMALE
  }

  private Gender mGender;
  private int mAge = -1;

  public Gender getGender()
  {
    return mGender;
  }

  public UserProfile setGender(Gender gender)
  {
    mGender = gender;
    return this;
  }

  /**
   * Returns -1 while no age is set.
   */
  public int getAge()
  {
    return mAge;
  }

  public UserProfile setAge(int age)
  {
    mAge = age;
    return this;
  }

  /**
   * The profile as the ad server reads it, e.g. {"gender":"female","age":30}.
   */
  public JSONObject toJson() throws JSONException
  {
    JSONObject json = new JSONObject();
    if (mGender != null)
    {
      // Locale.US keeps the lower-casing independent of the device language; FEMALE becomes
      // female.
      json.put("gender", mGender.name().toLowerCase(Locale.US));
    }
    if (mAge >= 0)
    {
      json.put("age", mAge);
    }
    return json;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }
    UserProfile that = (UserProfile) o;
    return mAge == that.mAge && mGender == that.mGender;
  }

  @Override
  public int hashCode()
  {
    // Uses the same two fields as equals; no gender and age 30 hashes to 30.
    return 31 * (mGender != null ? mGender.hashCode() : 0) + mAge;
  }

  @Override
  public String toString()
  {
    return "UserProfile{mGender=" + mGender + ", mAge=" + mAge + '}';
  }
}
