/*
 * Upload object for a plain file, which adds the file's name.
 */
package cn.jpush.im.android.api.content.subcontent;

public class FileObject extends UploadObject {

    public String fname;
}
