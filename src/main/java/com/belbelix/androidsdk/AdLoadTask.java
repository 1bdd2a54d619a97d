/*
 * Sends one ad request in the background and reports the outcome to its listener on the main
 * thread. doInBackground reads the server base URL from the belbelix.url system property. It posts
 * the request's JSON, with the sandbox flag added, to /belbelix/ads, sends the api key as a
 * header, and parses the reply into a BaseAdResponse. Any exception is kept in the error field and
 * null is returned. onPostExecute then calls onLoadAdFailure with GENERIC, or onLoadAdSuccess.
 */
package com.belbelix.androidsdk;

import android.app.Activity;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a {@link BaseAdRequest} to the Belbelix ad server (the setting belbelix.url) and answers
 * its listener on the main thread.
 */
class AdLoadTask extends AsyncTask<Void, Void, BaseAdResponse> {

    interface AdLoadTaskListener {

        void onLoadAdSuccess(BaseAdRequest request, BaseAdResponse response);

        void onLoadAdFailure(BaseAdRequest request, AdError errorCode, Exception e);
    }

    private final String apiKey;
    private final BaseAdRequest request;
    private final AdLoadTaskListener listener;
    private final boolean sandbox;
    private Exception error;

    AdLoadTask(String apiKey, BaseAdRequest request, AdLoadTaskListener listener, Activity activity) {
        this.apiKey = apiKey;
        this.request = request;
        this.listener = listener;
        // The sandbox flag is read once, at construction, so later changes to it do not affect a
        // task that already exists.
        this.sandbox = Belbelix.getInstance(activity).isSandbox();
    }

    @Override
    protected BaseAdResponse doInBackground(Void... params) {
        try {
            String server = System.getProperty("belbelix.url");
            if (server == null) {
                throw new IllegalStateException("No Belbelix ad server: belbelix.url is not set");
            }
            // put adds "sandbox" to the new object from getJsonObject, next to placement, slots
            // and device.
            JSONObject body = request.getJsonObject().put("sandbox", sandbox);

            HttpURLConnection connection = (HttpURLConnection) new URL(server + "/belbelix/ads").openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("X-Api-Key", apiKey);
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();

                // Any status other than 200 counts as a failure, including other 2xx codes.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IllegalStateException("Ad server answered " + connection.getResponseCode());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                // The loop reads until read returns -1 at end of stream; the whole body is
                // buffered in memory before it is parsed.
                while ((n = in.read(buffer)) > 0) {
                    answer.write(buffer, 0, n);
                }
                in.close();
                return new BaseAdResponse(new JSONObject(answer.toString("UTF-8")));
            } finally {
                // The connection is disconnected on the success path and the failure path alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            // The exception is kept rather than thrown, so onPostExecute can report it on the main
            // thread.
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(BaseAdResponse response) {
        // Failure is decided by the error field, not by a null response.
        if (error != null) {
            listener.onLoadAdFailure(request, AdError.GENERIC, error);
        } else {
            listener.onLoadAdSuccess(request, response);
        }
    }
}
