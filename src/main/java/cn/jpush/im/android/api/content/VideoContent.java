/*
 * Holds a video message's payload: a descriptor for the video file, an optional thumbnail
 * descriptor and a duration, all three marked @Expose. The public constructor fills both
 * descriptors from local files, and the getters read them back, returning null or 0 when a
 * descriptor is absent. The two download methods first return an existing local file, then queue a
 * Callable that fetches by media id and, on success, stores the new local path and calls
 * updateMessageContent. The CompoundContent overrides treat video and thumb as one upload set, so
 * upload flags are read and written on both together.
 */
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;
import android.text.TextUtils;

import cn.jmessage.a.a.e;
import cn.jmessage.a.c.c;
import cn.jmessage.biz.a_2;
import cn.jmessage.biz.b_2;
import cn.jmessage.biz.e.d;
import cn.jmessage.biz.k.b;
import cn.jmessage.biz.k.h;
import cn.jmessage.support.google.gson.annotations.Expose;
import cn.jmessage.support.qiniu.android.utils.Crc32;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.subcontent.FileObject;
import cn.jpush.im.android.api.content.subcontent.ImageObject;
import cn.jpush.im.android.api.content.subcontent.UploadObject;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoContent extends CompoundContent {
    private static final String TAG = VideoContent.class.getSimpleName();

    /**
     * The getters check this for null, but the upload, cancel and clone overrides read it
     * directly.
     */
    @Expose
    private FileObject video;
    /**
     * getDuration narrows this with intValue and returns 0 when it is null.
     */
    @Expose
    private Number duration;
    /**
     * Stays null when the constructor gets no Bitmap. The thumbnail getters then return null or 0,
     * ObjectsNeedUpload leaves it out, and needAutoDownloadWhenRecv returns false.
     */
    @Expose
    private ImageObject thumb;

    /**
     * Filled once by the static block below; indices 0 to 9 are passed as arguments and messages
     * throughout this class.
     */
    private static final String[] STRINGS;

    // decodes the obfuscated string table
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        // Each character is XORed with a mask chosen by its position modulo 5, so positions 0, 5
        // and 10 share a mask; each result is interned.
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 124;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    default:
                        mask = 82;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Leaves every field null, so the getters return null or 0 until the fields are set by other
     * means.
     */
    protected VideoContent() {
    }

    /**
     * Construct video content object, specified for message creation
     *
     * @param thumbImage 视频缩略图
     * @param format 视频缩略图format
     * @param videoFile 视频文件
     * @param fileName 文件名称，优先使用用户设定的
     * @throws IOException If read thumbImage or videoFile fail
     */
    public VideoContent(Bitmap thumbImage, String format, File videoFile, String fileName, int duration) throws IOException {
        // When b.b returns false for STRINGS[4], the constructor returns without throwing, and
        // contentType, video, thumb and duration all stay unset.
        if (!b.b(STRINGS[4], null)) {
            return;
        }
        // Null, missing and zero-length files fail the first check; the isFile test then rejects
        // paths that exist but are not regular files, with a different message.
        if ((videoFile == null) || !videoFile.exists() || videoFile.length() == 0) {
            throw new FileNotFoundException(STRINGS[6]);
        }
        if (!videoFile.isFile()) {
            throw new FileNotFoundException(STRINGS[7]);
        }

        this.contentType = ContentType.video;

        video = new FileObject();
        // A non-empty fileName takes priority over the file's own name. The resource id comes from
        // h.f of the chosen name, the same value getFormat returns.
        video.fname = TextUtils.isEmpty(fileName) ? videoFile.getName() : fileName;
        video.resourceId = h.c(h.f(video.fname));
        video.local_path = videoFile.getAbsolutePath();
        // A read failure during the CRC computation is rethrown as a new IOException carrying
        // STRINGS[8], without the original cause.
        try {
            video.media_crc32 = Crc32.file(videoFile);
        } catch (IOException e) {
            throw new IOException(STRINGS[8]);
        }
        video.fsize = videoFile.length();
        // The media id is separator, content type, separator, an empty segment, separator,
        // resource id; with '/' it reads /<type>//<resourceId>.
        video.media_id = File.separator + contentType + File.separator + "" + File.separator + video.resourceId;

        // With a null Bitmap, no thumbnail is built and the content carries only the video
        // descriptor.
        if (thumbImage != null) {
            thumb = new ImageObject();
            // Unlike the video, the thumbnail's resource id comes from the caller's format string
            // rather than from a file name.
            thumb.resourceId = h.c(format);
            // A null path from this call aborts construction with STRINGS[9] before any other
            // thumbnail field is set.
            thumb.local_path = cn.jmessage.a.d.b.b(b_2.j, thumbImage, thumb.resourceId);
            if (thumb.local_path == null) {
                throw new IOException(STRINGS[9]);
            }
            try {
                thumb.media_crc32 = Crc32.file(new File(thumb.local_path));
            } catch (IOException e) {
                throw new IOException(STRINGS[5]);
            }
            // Width and height come from the Bitmap, while fsize is read from the file at
            // local_path.
            thumb.width = thumbImage.getWidth();
            thumb.height = thumbImage.getHeight();
            thumb.fsize = new File(thumb.local_path).length();
            thumb.format = format;
            // Uses the same media id layout as the video, but under the image content type.
            thumb.media_id = File.separator + ContentType.image + File.separator + "" + File.separator
                    + thumb.resourceId;
        }
        this.duration = duration;
    }

    /**
     * 获取视频时长
     *
     * @return 视频时长
     */
    public int getDuration() {
        if (null != duration) {
            return duration.intValue();
        }
        return 0;
    }

    /**
     * 获取视频缩略图的资源id
     *
     * @return 缩略图资源id
     */
    public String getThumbResourceId() {
        if(null == thumb) {
            return null;
        }
        return thumb.resourceId;
    }

    /**
     * 获取视频缩略图的媒体id
     *
     * @return 视频缩略图的媒体id
     */
    public String getThumbMediaId() {
        if(null == thumb) {
            return null;
        }
        return thumb.media_id;
    }

    /**
     * Get Crc32 code of thumb image
     *
     * @return Crc32 code of this video content's thumb image
     */
    public Number getThumbCrc32() {
        if(null == thumb) {
            return null;
        }
        return thumb.media_crc32;
    }

    /**
     * Get hash of thumb image
     *
     * @return hash of this video content's thumb image
     */
    public String getThumbHash() {
        if(null == thumb) {
            return null;
        }
        return thumb.hash;
    }

    /**
     * 获取视频缩略图的文件格式
     *
     * @return 视频缩略图的文件格式
     */
    public String getThumbFormat() {
        if(null == thumb) {
            return null;
        }
        return thumb.format;
    }

    /**
     * 获取视频缩略图的宽度
     *
     * @return 视频缩略图的宽度
     */
    public int getThumbWidth() {
        if(null == thumb) {
            return 0;
        }
        return thumb.width.intValue();
    }

    /**
     * 获取视频缩略图的高度
     *
     * @return 视频缩略图的高度
     */
    public int getThumbHeight() {
        if(null == thumb) {
            return 0;
        }
        return thumb.height.intValue();
    }

    /**
     * 获取视频缩略图的文件大小
     *
     * @return 视频缩略图的文件大小
     */
    public long getThumbFsize() {
        if(null == thumb) {
            return 0;
        }
        return thumb.fsize.longValue();
    }

    /**
     * 获取视频缩略图的本地路径
     *
     * @return 视频缩略图的本地路径
     */
    public String getThumbLocalPath() {
        if(null == thumb) {
            return null;
        }
        return thumb.local_path;
    }

    /**
     * 获取视频的本地路径
     *
     * @return 视频本地路径
     */
    public String getVideoLocalPath() {
        if(null == video) {
            return null;
        }
        return video.local_path;
    }

    /**
     * 获取视频的媒体id
     *
     * @return 视频的媒体id
     */
    public String getVideoMediaID() {
        if(null == video) {
            return null;
        }
        return video.media_id;
    }

    /**
     * Reports only the video's size; the thumbnail's size is read through getThumbFsize.
     */
    public long getMediaFileSize() {
        if(null == video) {
            return 0;
        }
        return video.fsize.longValue();
    }

    /**
     * The format is recomputed from the stored file name on each call and is not kept as a field.
     */
    public String getFormat() {
        if(null == video) {
            return null;
        }
        return h.f(video.fname);
    }

    /**
     * 获取视频文件名称
     *
     * @return 视频文件名称
     */
    public String getFileName() {
        if(null == video) {
            return null;
        }
        return video.fname;
    }

    //region 异步下载
    /**
     * 下载视频的缩略图
     *
     * @param message 视频所属的消息
     * @param callback 下载结果回调
     */
    public void downloadThumbImage(final Message message, final DownloadCompletionCallback callback) {
        // If b.a returns false for STRINGS[3] with this callback, the method returns before any
        // later step.
        if (!b.a(STRINGS[3], callback)) {
            return;
        }

        // With no thumbnail, a received message is still marked receive_success, and the callback
        // gets status 0 with no file.
        if (thumb == null) {
            c.f(TAG, STRINGS[0]);
            if (MessageDirect.receive == message.getDirect()) {
                updateMessageStatus(message, MessageStatus.receive_success);
            }

            b.a(callback, 0, STRINGS[1]);
            return;
        }

        // 检查历史消息记录缓存，本地存在则直接返回
        File file;
        String path = getThumbLocalPath();
        // An existing file at the stored path is reported as a success without any network call,
        // and the message status is left unchanged.
        if (!TextUtils.isEmpty(path) && (file = new File(path)).exists()) {
            b.a(callback, 0, STRINGS[1], file);
            return;
        }

        // When a_2.h() is false, the callback gets code 871310 with STRINGS[2] and no task is
        // queued.
        if (!a_2.h()) {
            b.a(callback, 871310, STRINGS[2]);
            return;
        }

        // The download runs in a Callable handed to e.a, so the callback fires later from the
        // downloader's completion, not before this method returns.
        e.a(new Callable<Object>() {
            public Object call() throws Exception {
                d downloader = new d();
                d.a dlInfo = new d.a();
                // The descriptor's CRC and hash go along with the request; media_crc32 must be
                // non-null here or longValue throws inside the task.
                dlInfo.a = thumb.media_crc32.longValue();
                dlInfo.b = thumb.hash;

                downloader.a((cn.jmessage.biz.g.h) message, thumb.media_id, dlInfo, new DownloadCompletionCallback() {
                    @Override
                    public void onComplete(int status, String desc, File file) {
                        // Status 0 stores the new path and updates the message content, so later
                        // calls take the local-file branch. Any other status marks a received
                        // message receive_fail; sent messages keep their status either way.
                        MessageStatus mStatus = MessageStatus.receive_success;
                        if (status == 0) {
                            thumb.local_path = file.getAbsolutePath();
                            updateMessageContent(message, VideoContent.this);
                        } else {
                            mStatus = MessageStatus.receive_fail;
                        }
                        if (MessageDirect.receive == message.getDirect()) {
                            updateMessageStatus(message, mStatus);
                        }
                        b.a(callback, status, desc, file);
                    }
                });
                return null;
            }
        });
    }

    /**
     * 下载视频文件。
     *
     * @param message 视频所属的message对象
     * @param callback 下载结果回调
     */
    public void downloadVideoFile(final Message message, final DownloadCompletionCallback callback) {
        if (!b.a(STRINGS[3], callback)) {
            return;
        }

        // 检查历史消息记录缓存，本地存在则直接返回
        File file;
        String path = getVideoLocalPath();
        if (!TextUtils.isEmpty(path) && (file = new File(path)).exists()) {
            b.a(callback, 0, STRINGS[1], file);
            return;
        }

        if (!a_2.h()) {
            b.a(callback, 871310, STRINGS[2]);
            return;
        }

        e.a(new Callable<Object>() {
            public Object call() throws Exception {
                d downloader = new d();
                d.a dlInfo = new d.a();
                dlInfo.a = video.media_crc32.longValue();
                dlInfo.b = video.hash;
                // Unlike the thumbnail download, this goes through downloader.b and never updates
                // the message status, only the content on success.
                downloader.b((cn.jmessage.biz.g.h) message, video.media_id, dlInfo,
                        new DownloadCompletionCallback() {
                            @Override
                            public void onComplete(int status, String desc, File file) {
                                if (status == 0) {
                                    video.local_path = file.getAbsolutePath();
                                    updateMessageContent(message, VideoContent.this);
                                }
                                b.a(callback, status, desc, file);
                            }
                        });
                return null;
            }
        });
    }
    //endregion

    //region 实现CompoundContent的方法
    @Override
    public List<UploadObject> ObjectsNeedUpload() {
        // The video is always first in the list, and the thumbnail is added second when present.
        List<UploadObject> objects = new ArrayList<UploadObject>();
        objects.add(video);
        if (thumb != null) {
            objects.add(thumb);
        }
        return objects;
    }

    @Override
    public boolean isUploadFinished() {
        // With a thumbnail, both descriptors must report isUploaded for a true result; without
        // one, the video's flag alone decides.
        if (thumb == null) {
            return video.isUploaded;
        } else {
            if (video.isUploaded && thumb.isUploaded) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public void setUploadFinish(boolean isFinished) {
        // Sets both flags to the same value, which keeps them consistent with what
        // isUploadFinished checks.
        video.isUploaded = isFinished;
        if (thumb != null) {
            thumb.isUploaded = isFinished;
        }
    }

    @Override
    public boolean needAutoDownloadWhenRecv() {
        // An automatic download on receipt is requested only when a thumbnail exists, and
        // autoDownloadWhenMsgReceived then fetches only the thumbnail, not the video.
        if (thumb != null) {
            return true;
        }
        return false;
    }

    @Override
    public void autoDownloadWhenMsgReceived(Message message, DownloadCompletionCallback callback) {
        downloadThumbImage(message, callback);
    }
    
    @Override
    public void clearLocalInfosWhenSend() {
        // Clears upload flags and local paths on both descriptors, leaving media ids, CRCs, sizes
        // and names set.
        video.isUploaded = null;
        video.local_path = null;
        if(thumb != null) {
            thumb.local_path = null;
            thumb.isUploaded = null;
        }
    }

    @Override
    public void cancelDownload(Message msg) {
        // Only the video's media id is passed, so a thumbnail download is not addressed here.
        cn.jmessage.biz.e.c.a().a((cn.jmessage.biz.g.h) msg, video.media_id);
    }
    //endregion

    @Override
    public Object clone() {
        // super.clone gives a shallow copy, so each descriptor is cloned to keep path and flag
        // changes on the copy away from this object. On CloneNotSupportedException the trace is
        // printed, and the copy is returned still sharing any descriptor not yet cloned.
        VideoContent content = (VideoContent) super.clone();
        try {
            if(thumb != null ) {
                content.thumb = (ImageObject) thumb.clone();
            }
            content.video = (FileObject) video.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return content;
    }
}
