/*
 * Concrete Message that the SDK builds and updates: the constructor sets direction and content,
 * and the setters let content code replace a message's content and status.
 */
package cn.jmessage.biz.g;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

public class h extends Message {

    public h(MessageDirect direct, MessageContent content) {
        this.direct = direct;
        this.content = content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public void setStatus(MessageStatus status) {
        this.status = status;
    }
}
