/*
 * Builds resource ids and reads file extensions for media ids.
 */
package cn.jmessage.biz.k;

import android.text.TextUtils;

import java.util.UUID;

public class h {

    /** a new unique resource id, ending in "." + format when a format is given */
    public static String c(String format) {
        // A random UUID gives 32 hex digits once its dashes are removed; with "amr" the result is
        // those digits followed by ".amr".
        String id = UUID.randomUUID().toString().replace("-", "");
        return TextUtils.isEmpty(format) ? id : id + "." + format;
    }

    /** the file name's extension, or "" when it has none */
    public static String f(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Takes the text after the last dot, so "a.tar.gz" gives "gz".
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
