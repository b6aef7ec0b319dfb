/*
 * Kinds of media content; the name forms the first folder of a media id.
 */
package cn.jpush.im.android.api.enums;

public enum ContentType {
    image,
    voice,
    video
}
