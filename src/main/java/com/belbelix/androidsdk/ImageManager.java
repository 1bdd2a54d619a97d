/*
 * Loads images into ImageViews and keeps the bitmaps in memory, keyed by URL. A cached image is
 * shown at once on the calling thread. A missing one is downloaded and decoded on
 * Belbelix.Executor, cached, and then set on the main thread. Failures are logged and leave the
 * view as it was. clear drops every cached bitmap.
 */
package com.belbelix.androidsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belbelix.androidsdk.logging.BelbelixLogger;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads images into views and keeps them in memory.
 */
public class ImageManager {

    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<String, Bitmap> cache = new ConcurrentHashMap<>();

    ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Shows the image at url in imageView, downloading it unless it is in memory already
     */
    public void loadImageInto(final String url, final ImageView imageView) {
        // A cached image sets the drawable directly, so this method has to be called on the main
        // thread.
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), cached));
            return;
        }
        // Two requests for an uncached URL both download it, and the later put replaces the
        // earlier bitmap.
        Belbelix.Executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data it cannot decode; turning that into an
                    // exception sends it to the log instead of into the cache.
                    if (bitmap == null) {
                        throw new IllegalStateException("Not an image");
                    }
                    cache.put(url, bitmap);
                    // Views may only be changed on the main thread, so the drawable is posted
                    // there.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    });
                } catch (Exception e) {
                    BelbelixLogger.BelbelixLog(BelbelixLogger.Levels.ERROR, "Could not load image", e, "url", url);
                }
            }
        });
    }

    void clear() {
        cache.clear();
    }
}
