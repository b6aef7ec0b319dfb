/*
 * Base of all message content: by default there is no auto-download on receipt, subclasses must
 * say how a download is cancelled, and the update helpers write into the message through h.
 */
package cn.jpush.im.android.api.content;

import cn.jmessage.biz.g.h;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

public abstract class MessageContent implements Cloneable {

    protected ContentType contentType;

    public boolean needAutoDownloadWhenRecv() {
        return false;
    }

    public abstract void cancelDownload(Message msg);

    /**
     * The cast requires every message passed here to be an h; anything else throws a
     * ClassCastException.
     */
    protected void updateMessageContent(Message message, MessageContent content) {
        ((h) message).setContent(content);
    }

    protected void updateMessageStatus(Message message, MessageStatus status) {
        ((h) message).setStatus(status);
    }

    /**
     * A shallow copy through Object.clone; since Cloneable is implemented, the AssertionError path
     * is not expected.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
