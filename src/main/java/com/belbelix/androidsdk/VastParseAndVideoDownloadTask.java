/*
 * Background task that turns a model's VAST XML into a local video file. doInBackground takes the
 * text of the first MediaFile element, downloads that URL into the folder under a name made from
 * the URL's hash, and sets a VideoModel with the file's path on the model. Any failure is returned
 * rather than thrown. On the main thread, onPostExecute gives the listener either the model or a
 * nested Exception that wraps the cause together with the model.
 */
package com.belbelix.androidsdk;

import android.os.AsyncTask;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;

/**
 * Reads the media file URL from a model's VAST tag, downloads the video into a folder and sets
 * it on the model.
 */
class VastParseAndVideoDownloadTask extends AsyncTask<Void, Void, java.lang.Exception> {

    interface Listener {

        void onSuccess(BaseModel model);

        void onFailure(Exception exception);
    }

    /**
     * Why the video of a model could not be had
     */
    static class Exception extends java.lang.Exception {

        private final BaseModel model;

        Exception(BaseModel model, Throwable cause) {
            super(cause);
            this.model = model;
        }

        BaseModel getModel() {
            return model;
        }
    }

    private final BaseModel model;
    private final File folder;
    private final Listener listener;

    VastParseAndVideoDownloadTask(BaseModel model, File folder, Listener listener) {
        this.model = model;
        this.folder = folder;
        this.listener = listener;
    }

    @Override
    protected java.lang.Exception doInBackground(Void... params) {
        try {
            String mediaUrl = parseMediaFile(model.getVastTag());
            // The result of mkdirs is ignored; if the folder cannot be made, opening the file
            // fails and that failure becomes the returned error.
            folder.mkdirs();
            // The same media URL always gives the same name, so a second download overwrites the
            // first; a negative hash such as -1 gives "ffffffff".
            File file = new File(folder, Integer.toHexString(mediaUrl.hashCode()));
            InputStream in = new URL(mediaUrl).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            // The video is set only after the file is fully written and closed.
            model.setVideo(new VideoModel(file.getPath()));
            return null;
        } catch (java.lang.Exception e) {
            return e;
        }
    }

    // The first MediaFile of the VAST document.
    private static String parseMediaFile(String vast) throws java.lang.Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(vast));
        // Steps through parser events until the first MediaFile start tag; any other elements
        // before it are skipped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "MediaFile".equals(parser.getName())) {
                // nextText returns the element's text, trimmed so whitespace around the URL does
                // not end up in it.
                return parser.nextText().trim();
            }
        }
        // A VAST tag with no MediaFile ends the task with this error, which reaches onFailure.
        throw new IllegalArgumentException("VAST tag without MediaFile");
    }

    @Override
    protected void onPostExecute(java.lang.Exception error) {
        if (listener == null) {
            // Without a listener the result is dropped, though the model may already have its
            // video.
            return;
        }
        if (error == null) {
            listener.onSuccess(model);
        } else {
            // The model goes with the cause, so the listener knows which ad failed.
            listener.onFailure(new Exception(model, error));
        }
    }
}
