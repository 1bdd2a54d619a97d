/*
 * Keeps the activity and controller given at construction. A click hands the video to the
 * controller's full-screen playback, and does nothing when the activity passed in was null.
 */
package com.belbelix.androidsdk;

import android.app.Activity;

/**
 * Set on a {@link VideoView} playing an ad: a click on the video opens it full screen.
 */
class BelbelixVideoListener {

    private final Activity activity;

    private final BaseController<?> controller;

    BelbelixVideoListener(Activity activity, BaseController<?> controller) {
        this.activity = activity;
        this.controller = controller;
    }

    // Without the activity that was there when the video arrived, the click is ignored.
    void onVideoClicked(VideoModel video) {
        if (activity != null) {
            controller.loadFullscreenVideo(video);
        }
    }
}
