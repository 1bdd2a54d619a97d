/*
 * Null-check helper that formats the message only when reference is null, so checkNotNull(v, "%s
 * missing", "view") throws "view missing" for a null v.
 */
package com.nordenor.android.sdk.util;

public class Util {

    /**
     * Returns reference, or throws NullPointerException with the message built from format and
     * args when it is null.
     */
    public static <T> T checkNotNull(T reference, String format, Object... args) {
        if (reference == null) {
            throw new NullPointerException(String.format(format, args));
        }
        return reference;
    }
}
