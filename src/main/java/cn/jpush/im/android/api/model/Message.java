/*
 * Base message model exposing direction, content and status; the fields are protected so that the
 * SDK's h can set them.
 */
package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;

public abstract class Message {

    protected MessageDirect direct;

    protected MessageContent content;

    protected MessageStatus status;

    public MessageDirect getDirect() {
        return direct;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageStatus getStatus() {
        return status;
    }
}
