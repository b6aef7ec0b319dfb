/*
 * Declares the contract for content that carries several uploadable files: listing them, tracking
 * whether the upload has finished, downloading when a message arrives, and clearing local details
 * before sending.
 */
package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.subcontent.UploadObject;
import cn.jpush.im.android.api.model.Message;

import java.util.List;

public abstract class CompoundContent extends MessageContent {

    public abstract List<UploadObject> ObjectsNeedUpload();

    public abstract boolean isUploadFinished();

    public abstract void setUploadFinish(boolean isFinished);

    public abstract void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback);

    public abstract void clearLocalInfosWhenSend();
}
