/*
 * The gender values an app may pass in TargetingParams.
 */
package com.nordenor.android.sdk.type;

/**
 * The user's gender for ad targeting.
 */
public enum Gender {
    MALE,
    FEMALE
}
