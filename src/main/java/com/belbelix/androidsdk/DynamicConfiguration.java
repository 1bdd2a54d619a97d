/*
 * Keeps the latest configuration JSON in a volatile static, so reads on any thread see the whole
 * newest object. A lookup takes the section, then the setting's enum name. A missing section, a
 * missing setting or a value of the wrong type gives the enum default.
 */
package com.belbelix.androidsdk;

import org.json.JSONObject;

/**
 * Settings the ad server sends with each response ("configuration"), by section: "general" or a
 * placement name. A setting a section lacks takes its default.
 */
class DynamicConfiguration {

    enum Settings {
        maxClicks(5),
        minClickTrigger(1),
        bufferMin(0),
        preloadVast(false),
        visibilityPercentage(50),
        visibilityMinTime(1000),
        expirationTime(3600);

        final Object defaultValue;

        Settings(Object defaultValue) {
            this.defaultValue = defaultValue;
        }
    }

    // Replaced whole by each response; null means every setting takes its default.
    private static volatile JSONObject configuration;

    static void update(JSONObject json) {
        configuration = json;
    }

    private static Object get(String section, Settings setting) {
        // Copied into a local once, so an update cannot swap the object between the null check and
        // the lookup.
        JSONObject current = configuration;
        JSONObject values = current != null ? current.optJSONObject(section) : null;
        return values != null ? values.opt(setting.name()) : null;
    }

    static Integer getIntFallbackToDefault(String section, Settings setting) {
        Object value = get(section, setting);
        // Suits only settings whose default is an Integer. For example,
        // {"feed":{"expirationTime":600.5}} gives 600, while the string "600" gives the default
        // 3600.
        return value instanceof Number ? ((Number) value).intValue() : (Integer) setting.defaultValue;
    }

    static boolean getBoolean(String section, Settings setting) {
        Object value = get(section, setting);
        return value instanceof Boolean ? (Boolean) value : (Boolean) setting.defaultValue;
    }
}
