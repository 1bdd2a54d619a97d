/*
 * Extends the platform VideoView to play a VideoModel's file and to report taps, with the video
 * being played, to an optional listener.
 */
package com.belbelix.androidsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays the video of a VAST ad.
 */
public class VideoView extends android.widget.VideoView {

    private BelbelixVideoListener listener;

    private VideoModel video;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setListener, or after it is given null, are dropped.
                if (listener != null) {
                    listener.onVideoClicked(video);
                }
            }
        });
    }

    void setListener(BelbelixVideoListener listener) {
        this.listener = listener;
    }

    void playVideo(VideoModel video) {
        // Stored before playback so a tap reports this video; a null video throws
        // NullPointerException at getFilePath.
        this.video = video;
        setVideoPath(video.getFilePath());
        start();
    }
}
