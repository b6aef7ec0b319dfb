/*
 * Outcome of receiving a message, set by content code after a download.
 */
package cn.jpush.im.android.api.enums;

public enum MessageStatus {
    receive_success,
    receive_fail
}
