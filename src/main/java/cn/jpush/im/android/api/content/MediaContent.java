/*
 * Base for content backed by one media file, keeping its server media id and local path;
 * initMediaMetaInfo fills both from a file and a content type.
 */
package cn.jpush.im.android.api.content;

import cn.jmessage.biz.k.h;
import cn.jpush.im.android.api.enums.ContentType;

import java.io.File;
import java.io.FileNotFoundException;

public abstract class MediaContent extends MessageContent {

    protected String media_id;

    protected String local_path;

    public String getLocalPath() {
        return local_path;
    }

    /** fills the content from a media file; format null takes the file's extension */
    protected void initMediaMetaInfo(File file, ContentType type, String format) throws FileNotFoundException {
        // A null path, a missing file or a directory is refused, with the path in the message.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        contentType = type;
        local_path = file.getAbsolutePath();
        // A given format is used as it is; a null format takes the file name's extension, so
        // hello.amr gives an id ending in ".amr".
        String resourceId = h.c(format != null ? format : h.f(file.getName()));
        media_id = File.separator + contentType + File.separator + "" + File.separator + resourceId;
    }
}
