/*
 * Saves a bitmap as a file in the app's private files folder, choosing the compression format from
 * the name's extension.
 */
package cn.jmessage.a.d;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class b {

    /** writes the bitmap to the named file in the app's files folder, JPEG for .jpg or .jpeg, else PNG; its path, or null */
    public static String b(Context context, Bitmap bitmap, String name) {
        // Lower-casing first makes "IMG.JPG" count as JPEG; any other extension, or none, gives
        // PNG.
        String lower = name.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        File file = new File(context.getFilesDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality is 100; compress returning false gives null, and so does an IOException from
            // opening or writing the file.
            return bitmap.compress(format, 100, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
