/*
 * Keeps the running cancellable downloads by message and media id; d registers each one for the
 * span of its transfer, and a(message, mediaId) closes the registered one to cancel it.
 */
package cn.jmessage.biz.e;

import cn.jmessage.biz.g.h;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** the running downloads that can be cancelled, by message and media id */
public class c {

    private static final c INSTANCE = new c();

    /**
     * Two-element list keys compare element by element, so one message and media id pair maps to
     * one entry.
     */
    private final Map<List<Object>, Closeable> running = new HashMap<>();

    public static c a() {
        return INSTANCE;
    }

    synchronized void add(h message, String mediaId, Closeable download) {
        running.put(Arrays.<Object>asList(message, mediaId), download);
    }

    synchronized void remove(h message, String mediaId, Closeable download) {
        // The two-argument remove drops the entry only while it still maps to this download, so a
        // download that has ended cannot drop a newer one for the same pair.
        running.remove(Arrays.<Object>asList(message, mediaId), download);
    }

    /** cancels the download of the media id for the message, if one runs */
    public void a(h message, String mediaId) {
        Closeable download;
        // Only the lookup holds the lock; close runs outside it, so add and remove are not held up
        // by a disconnect.
        synchronized (this) {
            download = running.get(Arrays.<Object>asList(message, mediaId));
        }
        if (download != null) {
            try {
                download.close();
            } catch (IOException ignored) {
            }
        }
    }
}
