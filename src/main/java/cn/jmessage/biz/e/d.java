/*
 * Fetches b_2.mediaServerUrl plus the media id into a .part file beside the target under the files
 * folder. It then checks cancellation and the expected CRC-32 before renaming the file into place,
 * and always ends with one callback. Cancellable downloads are registered with c while they run,
 * so c's cancel closes the Download; that disconnects the connection and turns the outcome into
 * CANCELLED.
 */
package cn.jmessage.biz.e;

import cn.jmessage.biz.b_2;
import cn.jmessage.biz.g.h;
import cn.jmessage.support.qiniu.android.utils.Crc32;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** downloads media files from the media server into the app's files folder; runs on the caller's thread */
public class d {

    public static final int DOWNLOAD_FAILED = 871301;
    public static final int CRC_MISMATCH = 871302;
    public static final int CANCELLED = 871303;

    /** what the downloaded file must match */
    public static class a {
        /** the expected CRC-32, 0 when unknown */
        public long a;
        /** the file's hash */
        public String b;
    }

    /** downloads a voice file; a cancellable one can be ended through c */
    public void a(h message, String mediaId, DownloadCompletionCallback callback, boolean cancellable) {
        download(message, mediaId, null, callback, cancellable);
    }

    /**
     * Same as the voice entry, but with an expected CRC-32 and no registration for cancelling.
     */
    public void a(h message, String mediaId, a info, DownloadCompletionCallback callback) {
        download(message, mediaId, info, callback, false);
    }

    /** downloads a video file, which c can cancel */
    public void b(h message, String mediaId, a info, DownloadCompletionCallback callback) {
        download(message, mediaId, info, callback, true);
    }

    private void download(h message, String mediaId, a info, DownloadCompletionCallback callback,
                          boolean cancellable) {
        File file = new File(b_2.j.getFilesDir(), mediaId);
        // Writing to a separate .part file means a failed or cancelled transfer never leaves a
        // partial file under the final name.
        File part = new File(file.getPath() + ".part");
        Download download = new Download();
        // Registered before the connection opens, so a cancel that comes during connect is seen by
        // open.
        if (cancellable) {
            c.a().add(message, mediaId, download);
        }
        int status = 0;
        String desc = "downloaded";
        try {
            // Media ids contain folders, so the parent must exist; the result of mkdirs is
            // ignored, and a missing folder shows up as an IOException from the output stream.
            file.getParentFile().mkdirs();
            try (InputStream in = download.open(new URL(b_2.mediaServerUrl + mediaId));
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The flag is checked even when the loop ended normally, so a cancelled transfer is
            // never renamed into place.
            if (download.cancelled) {
                status = CANCELLED;
                desc = "download cancelled";
            } else if (info != null && info.a != 0 && info.a != Crc32.file(part)) {
                status = CRC_MISMATCH;
                desc = "CRC-32 of " + mediaId + " does not match";
            } else if (!part.renameTo(file)) {
                status = DOWNLOAD_FAILED;
                desc = "cannot save " + file;
            }
        } catch (IOException | RuntimeException e) { // a disconnect from another thread may end the read unchecked
            // Any failure after a cancel counts as CANCELLED, so the caller sees the cancel rather
            // than the broken read it caused.
            status = download.cancelled ? CANCELLED : DOWNLOAD_FAILED;
            desc = "download of " + mediaId + " failed: " + e;
        } finally {
            // Because this is in finally, the registry is cleared even when an Error escapes the
            // catch.
            if (cancellable) {
                c.a().remove(message, mediaId, download);
            }
        }
        // Runs on every path that reaches here; after a successful rename the .part file is gone,
        // so this only clears leftovers.
        part.delete();
        callback.onComplete(status, desc, status == 0 ? file : null);
    }

    /** one running download, which closing cancels */
    private static class Download implements Closeable {
        /**
         * Stored under the same lock as close, so either close sees the connection and disconnects
         * it, or open sees cancelled first and throws.
         */
        private HttpURLConnection connection;
        /**
         * volatile because the downloading thread reads it after close has set it on another
         * thread.
         */
        private volatile boolean cancelled;

        InputStream open(URL url) throws IOException {
            HttpURLConnection opened = (HttpURLConnection) url.openConnection();
            synchronized (this) {
                // openConnection does not connect yet, so a close that came first stops the
                // request before getResponseCode sends it.
                if (cancelled) {
                    throw new IOException("cancelled");
                }
                connection = opened;
            }
            // Any status other than 200 is a failure, for example a 404 for a media id the server
            // does not hold.
            if (opened.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + opened.getResponseCode() + " for " + url);
            }
            return opened.getInputStream();
        }

        @Override
        public synchronized void close() {
            cancelled = true;
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
