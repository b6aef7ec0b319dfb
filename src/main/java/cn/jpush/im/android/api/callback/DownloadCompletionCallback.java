/*
 * Receives the end of each download: a status code, a description and, on success, the file.
 */
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

    /** a download's end: status 0 and the file, or an error code and no file */
    public abstract void onComplete(int status, String desc, File file);
}
