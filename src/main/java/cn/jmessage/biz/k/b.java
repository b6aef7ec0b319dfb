/*
 * Guards SDK entry points and reports outcomes to download callbacks. a returns true when b_2.j is
 * set; otherwise it logs a warning and reports SDK_NOT_SET_UP. The reporting helpers skip a null
 * callback, so callers need not check for one.
 */
package cn.jmessage.biz.k;

import cn.jmessage.a.c.c;
import cn.jmessage.biz.b_2;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;

import java.io.File;

public class b {

    public static final int SDK_NOT_SET_UP = 871300;

    private static final String TAG = "b";

    /** true when the SDK is set up; else logs the method, tells the callback and gives false */
    public static boolean a(String method, DownloadCompletionCallback callback) {
        if (b_2.j != null) {
            return true;
        }
        c.f(TAG, "SDK is not set up: " + method + " refused");
        a(callback, SDK_NOT_SET_UP, "SDK is not set up");
        return false;
    }

    /**
     * The same check as a, under a second name.
     */
    public static boolean b(String method, DownloadCompletionCallback callback) {
        return a(method, callback);
    }

    public static void a(DownloadCompletionCallback callback, int status, String desc) {
        a(callback, status, desc, null);
    }

    /**
     * With a null callback nothing is reported, so a refused call without a callback only logs.
     */
    public static void a(DownloadCompletionCallback callback, int status, String desc, File file) {
        if (callback != null) {
            callback.onComplete(status, desc, file);
        }
    }
}
