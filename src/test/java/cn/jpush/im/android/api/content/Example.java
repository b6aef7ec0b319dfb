/*
 * Runs the download path end to end against an outside server, whose address comes from
 * MEDIA_SERVER_URL and whose served folder comes from MEDIA_DIR. The zero-filled media files are
 * moved there under their media ids. The three downloads then run one after another, each waiting
 * on done before the next starts.
 */
package cn.jpush.im.android.api.content;

import android.graphics.Bitmap;
import android.graphics.Color;
import cn.jmessage.biz.b_2;
import cn.jmessage.biz.g.h;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.MessageDirect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

/**
 * The example, in the app's part: sets the SDK up against the media server that stubs/media-server runs,
 * makes a voice and a video content from files it writes, puts their media on the server as a sender's
 * upload would have left them, removes the local copies and downloads them back for received messages.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Released by each callback; acquiring it after each call makes the downloads run in order.
     */
    private final Semaphore done = new Semaphore(0);

    @Test
    public void run() throws Exception {
        b_2.j = RuntimeEnvironment.getApplication();
        b_2.mediaServerUrl = System.getenv("MEDIA_SERVER_URL");

        VoiceContent voice = new VoiceContent(write("greeting.amr", 1200), 3);
        Bitmap thumbnail = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.BLUE);
        VideoContent video = new VideoContent(thumbnail, "png", write("holiday.mp4", 4096), null, 10);
        String[][] media = {{voice.media_id, voice.getLocalPath()},
                {video.getThumbMediaId(), video.getThumbLocalPath()}, {video.getVideoMediaID(), video.getVideoLocalPath()}};
        for (String[] idAndPath : media) {
            // The target is MEDIA_DIR plus the media id, the same path the download requests after
            // the server address.
            File target = new File(System.getenv("MEDIA_DIR"), idAndPath[0]);
            target.getParentFile().mkdirs();
            System.out.println("wrote " + idAndPath[1] + ": " + new File(idAndPath[1]).length() + " bytes");
            // Moving rather than copying removes the local copy, so each download has to go to the
            // server.
            Files.move(new File(idAndPath[1]).toPath(), target.toPath());
        }

        h voiceMessage = new h(MessageDirect.receive, voice);
        h videoMessage = new h(MessageDirect.receive, video);
        voice.downloadVoiceFile(voiceMessage, new Printer("voice file", voiceMessage));
        // Blocks until the voice callback has run, so its output comes before the thumbnail's.
        done.acquire();
        video.downloadThumbImage(videoMessage, new Printer("thumbnail", videoMessage));
        done.acquire();
        video.downloadVideoFile(videoMessage, new Printer("video file", videoMessage));
        done.acquire();
    }

    private static File write(String name, int size) throws Exception {
        return Files.write(new File(b_2.j.getCacheDir(), name).toPath(), new byte[size]).toFile();
    }

    /**
     * Prints each outcome with the file size and the message's status, then releases done.
     */
    private class Printer extends DownloadCompletionCallback {
        private final String what;
        private final h message;

        Printer(String what, h message) {
            this.what = what;
            this.message = message;
        }

        @Override
        public void onComplete(int status, String desc, File file) {
            // A failed download has no file, so it is printed as 0 bytes.
            System.out.println(what + ": status " + status + ", file " + file + ": "
                    + (file == null ? 0 : file.length()) + " bytes; message " + message.getStatus());
            done.release();
        }
    }
}
