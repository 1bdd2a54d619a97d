/*
 * Holds the SDK's settings in a single instance for the whole process. getInstance creates it on
 * the first call and keeps the application context, so it outlives any activity. The setters are
 * package-private. getDeviceInfo builds a new JSON object on every call from build and locale
 * data. The static Executor is shared by all background work.
 */
package com.belbelix.androidsdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belbelix.androidsdk.logging.BelbelixLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's shared state: the api key, the mediation adapter, the sandbox flag and the device
 * information sent with every ad request.
 */
public class Belbelix {

    /**
     * Runs the SDK's background work: ad loads, media downloads and click pings.
     */
    static final Executor Executor = Executors.newCachedThreadPool();

    private static Belbelix instance;

    private final Context context;
    private String apiKey;
    private String mediation;
    private boolean sandbox;

    private Belbelix(Context context) {
        // Only the application context is kept, so the static instance holds no activity.
        this.context = context.getApplicationContext();
    }

    static synchronized Belbelix getInstance(Context context) {
        // Synchronized so that concurrent first calls create a single instance; the context of any
        // later call is ignored.
        if (instance == null) {
            instance = new Belbelix(context);
        }
        return instance;
    }

    void setKey(String apiKey) {
        this.apiKey = apiKey;
    }

    String getApiKey() {
        return apiKey;
    }

    void setMediationAdapter(String mediation) {
        this.mediation = mediation;
    }

    // Mediated when an adapter name was given; an empty name means the app calls the SDK itself.
    boolean isMediated() {
        // TextUtils.isEmpty treats both null and "" as not mediated.
        return !TextUtils.isEmpty(mediation);
    }

    void setLogger(Boolean flag, String levels) {
        BelbelixLogger.setLogger(flag, levels);
    }

    void setSandbox(boolean flag) {
        sandbox = flag;
    }

    boolean isSandbox() {
        return sandbox;
    }

    JSONObject getDeviceInfo() throws JSONException {
        // The language is read at call time, so a locale change shows up in the next request.
        return new JSONObject()
                .put("os", "android")
                .put("osVersion", Build.VERSION.RELEASE)
                .put("model", Build.MODEL)
                .put("language", Locale.getDefault().getLanguage())
                .put("app", context.getPackageName());
    }
}
