/*
 * Holds the path of a downloaded video; being Serializable lets it travel as an intent extra to
 * VideoActivity.
 */
package com.belbelix.androidsdk;

import java.io.Serializable;

/**
 * A video downloaded for a VAST ad; passed to {@link VideoActivity} for full screen.
 */
public class VideoModel implements Serializable {

    String filePath;

    VideoModel(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
