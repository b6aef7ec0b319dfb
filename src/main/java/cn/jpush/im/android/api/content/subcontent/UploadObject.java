/*
 * One file to upload, with its ids, local path, hash, CRC-32, size and upload flag; clone makes a
 * shallow copy.
 */
package cn.jpush.im.android.api.content.subcontent;

public class UploadObject implements Cloneable {

    public String resourceId;

    public String local_path;

    public String media_id;

    public String hash;

    public Number media_crc32;

    public Number fsize;

    public Boolean isUploaded = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
