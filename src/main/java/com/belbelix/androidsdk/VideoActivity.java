/*
 * Builds a VideoView as the whole screen, plays the VideoModel from the launching intent's
 * "VideoModel" extra, and finishes the activity when playback completes.
 */
package com.belbelix.androidsdk;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * Plays an ad's video full screen (extra "VideoModel") and closes when it ends.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        // The completion listener is set before playVideo starts playback, so even a very short
        // video's end closes the activity.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.playVideo((VideoModel) getIntent().getSerializableExtra("VideoModel"));
    }
}
