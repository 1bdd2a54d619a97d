/*
 * Writes SDK messages to the Android log under one tag, dropping levels not chosen and dropping
 * verbose messages while the logger is off. addPlacementInfo and addAdInfo store the latest
 * context, which every later line appends. These are shared static volatile fields, so each line
 * shows whatever was set last from any thread.
 */
package com.belbelix.androidsdk.logging;

import android.text.TextUtils;
import android.util.Log;

import java.util.EnumSet;
import java.util.Set;

/**
 * The SDK's log. Verbose messages are written only while the logger is on; the others always.
 * Each line carries the last placement and ad the SDK worked on.
 */
public class BelbelixLogger {

    private static final String TAG = "Belbelix";

    public enum Levels {
        DEBUG(Log.DEBUG),
        WARN(Log.WARN),
        ERROR(Log.ERROR);

        final int priority;

        Levels(int priority) {
            this.priority = priority;
        }
    }

    private static volatile boolean enabled = false;

    /**
     * Starts with all levels, so before setLogger runs every non-verbose message is written.
     */
    private static volatile Set<Levels> levels = EnumSet.allOf(Levels.class);

    private static volatile String placementInfo;

    private static volatile String adInfo;

    /**
     * Turns the logger on or off; levels is a comma separated list of level names to write
     * (empty for all)
     */
    public static void setLogger(boolean flag, String levelNames) {
        // Built in a local set and assigned whole, so a logging thread never reads a half-filled
        // set; "warn, error" yields WARN and ERROR. An unknown or empty name makes valueOf throw
        // IllegalArgumentException.
        Set<Levels> chosen = EnumSet.allOf(Levels.class);
        if (!TextUtils.isEmpty(levelNames)) {
            chosen = EnumSet.noneOf(Levels.class);
            for (String name : levelNames.split(",")) {
                chosen.add(Levels.valueOf(name.trim().toUpperCase()));
            }
        }
        levels = chosen;
        enabled = flag;
    }

    public static void addPlacementInfo(String placement) {
        placementInfo = placement;
    }

    public static void addAdInfo(String adId) {
        adInfo = adId;
    }

    public static void BelbelixLog(Levels level, String message) {
        BelbelixLog(false, level, message, null);
    }

    public static void BelbelixLog(Levels level, String message, Throwable e, String... info) {
        BelbelixLog(false, level, message, e, info);
    }

    /**
     * Writes message with info as key, value pairs
     *
     * @param verbose written only while the logger is on
     */
    public static void BelbelixLog(boolean verbose, Levels level, String message, Throwable e, String... info) {
        // The level filter applies to verbose and non-verbose messages alike.
        if ((verbose && !enabled) || !levels.contains(level)) {
            return;
        }
        StringBuilder line = new StringBuilder(message);
        line.append(" [placement=").append(placementInfo).append(", ad=").append(adInfo).append(']');
        // Pairs are read two at a time; an odd count leaves the last key without a value, so
        // {"id","7","x"} appends " id=7 x".
        for (int i = 0; i < info.length; i += 2) {
            line.append(' ').append(info[i]);
            if (i + 1 < info.length) {
                line.append('=').append(info[i + 1]);
            }
        }
        if (e != null) {
            line.append('\n').append(Log.getStackTraceString(e));
        }
        Log.println(level.priority, TAG, line.toString());
    }
}
