/*
 * Keeps one cache subfolder for ad videos. requestVideo answers at once when the model's video
 * file already exists, and otherwise hands the model, folder and listener to a background task
 * that downloads the video there.
 */
package com.belbelix.androidsdk;

import android.content.Context;

import java.io.File;

/**
 * Gets the videos of VAST ads, downloading each once into the cache folder.
 */
class VideoManager {

    /**
     * Lives under the app's cache dir, which Android may empty, so a file found missing is simply
     * downloaded again.
     */
    private final File folder;

    VideoManager(Context context) {
        folder = new File(context.getCacheDir(), "belbelix_videos");
    }

    /**
     * Answers listener (may be null, to only download) once the model's video is on disk. The
     * controller's listener is not told of video events here.
     */
    void requestVideo(BaseModel model, VastParseAndVideoDownloadTask.Listener listener, BaseListener baseListener) {
        VideoModel video = model.getVideo();
        // Checks the file on disk, not just the model, so a cleared cache leads to a new download.
        if (video != null && new File(video.getFilePath()).exists()) {
            if (listener != null) {
                listener.onSuccess(model);
            }
            return;
        }
        new VastParseAndVideoDownloadTask(model, folder, listener).executeOnExecutor(Belbelix.Executor);
    }

    /**
     * Deletes the downloaded videos
     */
    void clear() {
        // listFiles returns null when the folder does not exist yet, as before any download, and
        // then there is nothing to delete.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
