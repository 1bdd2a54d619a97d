/*
 * Thin static wrappers that pass tag, message and throwable straight to android.util.Log at debug,
 * warn and error level; callers here pass null when there is no throwable.
 */
package com.nordenor.android.sdk.util;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class AdClientLog {

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void w(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
