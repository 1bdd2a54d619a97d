/*
 * Holds the targeting values for an ad view; each view owns one instance, and setTargetingParams
 * replaces any earlier values, with null clearing them.
 */
package com.nordenor.android.sdk.util;

import com.nordenor.android.sdk.type.TargetingParams;

/**
 * The parameters an ad view is set up with.
 */
public class ParamParser {

    private TargetingParams targetingParams;

    /**
     * @return the app's targeting values, or null when none were given
     */
    public TargetingParams getTargetingParams() {
        return targetingParams;
    }

    public void setTargetingParams(TargetingParams targetingParams) {
        this.targetingParams = targetingParams;
    }
}
