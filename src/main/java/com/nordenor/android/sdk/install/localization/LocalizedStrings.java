/*
 * Loads a map of string keys to text once per construction and answers lookups from it. The map is
 * static, so each new instance replaces what every instance sees. If loading throws, the error is
 * logged and the previous map, which starts empty, stays in place.
 */
package com.nordenor.android.sdk.install.localization;

import com.nordenor.android.sdk.util.AdClientLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class LocalizedStrings {
    private static String defaultValue = "default";
    private static Map<String, String> strings = new HashMap<String, String>();

    public LocalizedStrings() {
        try {
            strings = new StringResourceParser().loadStrings();
        } catch (IOException e) {
            AdClientLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
        } catch (XmlPullParserException e) {
            AdClientLog.e(this.getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    public String getString(String key) {
        // Returns null for any key the loaded resource did not define, or when every load so far
        // has failed.
        return strings.get(key);
    }


}
