/*
 * Immutable pair of visibility thresholds for counting an impression; toString gives
 * "percentage=50, minTime=1000" for percentage 50 and minTime 1000.
 */
package com.belbelix.androidsdk;

/**
 * How much of a view must show (percent of its area) and for how long (milliseconds) before its
 * impression counts.
 */
class VisibilityConditions {

    final int percentage;

    final int minTime;

    VisibilityConditions(int percentage, int minTime) {
        this.percentage = percentage;
        this.minTime = minTime;
    }

    @Override
    public String toString() {
        return "percentage=" + percentage + ", minTime=" + minTime;
    }
}
