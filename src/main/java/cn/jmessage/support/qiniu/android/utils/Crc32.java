/*
 * Computes the CRC-32 of a whole file by streaming it through java.util.zip.CRC32 in 8 KB chunks,
 * so the file is never read into memory at once; open and read errors come out as IOException.
 */
package cn.jmessage.support.qiniu.android.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class Crc32 {

    /** the CRC-32 of the file's bytes */
    public static long file(File file) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                crc.update(buffer, 0, n);
            }
        }
        return crc.getValue();
    }
}
