/*
 * fetchAd sends the constant's name in lowercase as the gender parameter.
 */
package com.revmob;

/**
 * The user's gender, sent with ad requests when set.
 */
public enum RevMobUserGender
{
  MALE,
  FEMALE;
}
