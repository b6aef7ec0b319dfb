/*
 * Upload object for an image, which adds its size and format.
 */
package cn.jpush.im.android.api.content.subcontent;

public class ImageObject extends UploadObject {

    public Number width;

    public Number height;

    public String format;
}
