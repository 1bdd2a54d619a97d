/*
 * Opens a clicked ad's URL in whatever app handles it. If that fails, the error is logged and
 * false is returned without touching counters or pings. Once the URL is open, the model's handle
 * count is reset and its click URLs, then its trackers, are pinged in order on the background
 * executor with their answers ignored. The listener is told on the calling thread.
 */
package com.belbelix.androidsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belbelix.androidsdk.logging.BelbelixLogger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

class Utils {

    /**
     * Opens url for a click on model, then pings its click URLs and trackers and tells the
     * listener. The model's handle clicks start again from zero once the URL is open.
     *
     * @return true if the URL was opened
     */
    static boolean redirectUser(Activity activity, String url, List<String> clickUrls, List<String> trackers,
                                BaseListener listener, BaseModel model) {
        try {
            // startActivity throws when no app can handle the URI, and the catch below turns that
            // into false.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR, "Could not open URL", e, "url", url);
            return false;
        }

        BaseController.getClickManager().getHandleClickCount().reset(model.getId());

        // The lists are copied, so the background loop does not depend on later changes to the
        // model's lists.
        final List<String> pings = new ArrayList<>(clickUrls);
        pings.addAll(trackers);
        Belbelix.Executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String ping : pings) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(ping).openConnection();
                        // getResponseCode sends the GET; the body is never read.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.WARN, "Click ping failed", e, "url", ping);
                    }
                }
            }
        });

        if (listener != null) {
            listener.onAdClicked();
        }
        return true;
    }
}
