/*
 * Thin wrapper that sends warning-level messages to Android's Log.
 */
package cn.jmessage.a.c;

import android.util.Log;

public class c {

    /** logs a warning */
    public static void f(String tag, String msg) {
        Log.w(tag, msg);
    }
}
