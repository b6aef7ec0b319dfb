/*
 * Holds a voice message: the media fields inherited from MediaContent plus a duration marked
 * @Expose. The public constructor stores the duration and passes the file to initMediaMetaInfo
 * with the voice content type. downloadVoiceFile returns an existing local file, or queues a
 * Callable that fetches by media_id and records the new local path and, for received messages, the
 * status. needAutoDownloadWhenRecv always returns true, and cancelDownload does nothing.
 */
package cn.jpush.im.android.api.content;

import android.text.TextUtils;

import cn.jmessage.a.a.e;
import cn.jmessage.biz.a_2;
import cn.jmessage.biz.e.d;
import cn.jmessage.biz.g.h;
import cn.jmessage.biz.k.b;
import cn.jmessage.support.google.gson.annotations.Expose;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public class VoiceContent extends MediaContent {

    /**
     * getDuration narrows this with intValue and reads a null as 0.
     */
    @Expose
    private Number duration;

    private static final String[] STRINGS;

    // decodes the obfuscated string table
    static {
        // Each character is XORed with a mask chosen by its position modulo 5 and then interned;
        // indices 0 to 3 are used by the constructor and downloadVoiceFile.
        String[] encoded = {"", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 22;
                        break;
                    case 2:
                        mask = 37;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    @Override
    public boolean needAutoDownloadWhenRecv() {
        // Unlike video content, where the answer depends on having a thumbnail, this always
        // returns true.
        return true;
    }

    protected VoiceContent () {}

    /**
     * Construct message content object, specified for message creation
     *
     * @param voiceFile voice file to send
     * @param duration voice duration
     * @throws FileNotFoundException if input file represents a directory or not exist in
     * file system
     */
    public VoiceContent(File voiceFile, int duration) throws FileNotFoundException {
        // If b.b returns false for STRINGS[0], the constructor returns early with duration unset
        // and initMediaMetaInfo never called.
        if (!b.b(STRINGS[0], null))
            return;

        this.duration = duration;
        initMediaMetaInfo(voiceFile, ContentType.voice, null);
    }

    /**
     * 获取语音时长
     *
     * @return 语音时长
     */
    public int getDuration() {
        if(null != duration) {
            return duration.intValue();
        }
        return 0;
    }

    //region 异步下载
    /**
     * 下载语音文件
     *
     * @param message 语音所属的message对象
     * @param callback 下载结果回调
     */
    public void downloadVoiceFile(final Message message, final DownloadCompletionCallback callback) {
        if (!b.a(STRINGS[2], callback)) {
            return;
        }

        // 检查历史消息记录缓存，本地存在则直接返回
        File file;
        // A file already at the stored local path is returned as a success, with no network call
        // and no status change.
        String path = getLocalPath();
        if (!TextUtils.isEmpty(path) && (file = new File(path)).exists()) {
            b.a(callback, 0, STRINGS[1], file);
            return;
        }

        // With a_2.h() false, the callback gets 871310 and STRINGS[3], and no task is queued.
        if (!a_2.h()) {
            b.a(callback, 871310, STRINGS[3]);
            return;
        }

        e.a(new Callable<Object>() {
            public Object call() throws Exception {
                d downloader = new d();
                // This call passes only the media id, with no CRC or hash as the video download
                // sends, plus a trailing false flag.
                downloader.a((h) message, media_id, new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int status, String desc, File file) {
                                // Status 0 stores the downloaded path and updates the message
                                // content; any other status marks a received message receive_fail,
                                // while sent messages keep their status.
                                MessageStatus mStatus = MessageStatus.receive_success;
                                if (status == 0) {
                                    local_path = file.getAbsolutePath();
                                    updateMessageContent(message, VoiceContent.this);
                                } else {
                                    mStatus = MessageStatus.receive_fail;
                                }
                                if (MessageDirect.receive == message.getDirect()) {
                                    updateMessageStatus(message, mStatus);
                                }
                                b.a(callback, status, desc, file); // 下载操作完成，把结果返回给用户
                            }
                        }, false);

                return null;
            }
        });
    }
    //endregion

    @Override
    public void cancelDownload(Message msg) {}
}
