/*
 * Exercises voice and video content against an HttpServer on the loopback address, which serves
 * files from a temporary folder at the path equal to the media id. upload moves a local file into
 * that folder, so a later download has to fetch it over HTTP. Result turns the asynchronous
 * callback into a value the test can wait for. The two latches let a test see that a request
 * arrived and hold the server's reply while it cancels.
 */
package cn.jpush.im.android.api.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import cn.jmessage.biz.b_2;
import cn.jmessage.biz.g.h;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

/** The contents' jobs, with a media server of the test's own on 127.0.0.1 serving a folder by media id. */
@RunWith(RobolectricTestRunner.class)
public class ContentsTest {

    /**
     * Content of every fake media file; downloaded files are compared against it byte for byte.
     */
    private static final byte[] MEDIA = {9, 8, 7, 6, 5};

    private File served;
    private HttpServer server;
    /**
     * Opened by the first request the server receives; it stays at 1 when no request ever arrives.
     */
    private final CountDownLatch requested = new CountDownLatch(1);
    /**
     * A count of 0 lets the server answer at once; a test installs a fresh count-1 latch to stall
     * replies. It is volatile because the server's threads read the field.
     */
    private volatile CountDownLatch hold = new CountDownLatch(0);

    @Before
    public void setUp() throws Exception {
        // The context must be set before any content is made, since b_2.j supplies the folders and
        // the connectivity service.
        b_2.j = RuntimeEnvironment.getApplication();
        served = Files.createTempDirectory("served").toFile();
        // Port 0 takes any free port; the actual port is read back for the URL below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // With a pool of threads, a stalled reply does not block later requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            requested.countDown();
            try {
                hold.await();
                // The request path is the media id, so the file is looked up under served.
                File file = new File(served, exchange.getRequestURI().getPath());
                // For a missing file, a 404 with length -1 sends no body, and the copy below then
                // throws into the ignored catch.
                exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? file.length() : -1);
                Files.copy(file.toPath(), exchange.getResponseBody());
            } catch (Exception ignored) {
            }
            // Closing in every case ends the exchange, including after the copy broke off.
            exchange.close();
        });
        server.start();
        // Media ids start with a separator, so appending one to this address gives the full URL.
        b_2.mediaServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Source files go to the cache folder, which keeps them apart from the downloads under the
        // files folder.
        return Files.write(new File(b_2.j.getCacheDir(), name).toPath(), bytes).toFile();
    }

    private VideoContent video(boolean withThumbnail) throws Exception {
        // A 4x3 bitmap; the tests check its width of 4 and its PNG signature.
        Bitmap thumbnail = withThumbnail ? Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888) : null;
        return new VideoContent(thumbnail, "png", write("clip.mp4", MEDIA), "", 12);
    }

    /** moves the local file to the server, as an upload would have left it */
    private void upload(String mediaId, String localPath) throws Exception {
        // Files.move removes the local copy, so the content's local path no longer exists and a
        // download must use the server.
        File target = new File(served, mediaId);
        target.getParentFile().mkdirs();
        Files.move(new File(localPath).toPath(), target.toPath());
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Records the callback's status and file, and opens a latch so a test can block until the
     * callback arrives.
     */
    private static class Result extends DownloadCompletionCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        int status;
        File file;

        @Override
        public void onComplete(int status, String desc, File file) {
            this.status = status;
            this.file = file;
            done.countDown();
        }

        Result await() throws InterruptedException {
            // Ten seconds bounds every wait, so a missing callback fails the test instead of
            // hanging it.
            assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void makesVoiceContent() throws Exception {
        File file = write("hello.amr", MEDIA);
        VoiceContent content = new VoiceContent(file, 7);

        assertEquals(7, content.getDuration());
        assertEquals(file.getAbsolutePath(), content.getLocalPath());
        // The id has the shape /voice//<word characters>.amr, with its extension taken from
        // hello.amr.
        assertTrue(content.media_id, content.media_id.matches("/voice//\\w+\\.amr"));
        // A missing path and a directory are both refused.
        assertThrows(FileNotFoundException.class, () -> new VoiceContent(new File("/no/such.amr"), 7));
        assertThrows(FileNotFoundException.class, () -> new VoiceContent(served, 7));
    }

    @Test
    public void makesVideoContent() throws Exception {
        VideoContent content = video(true);

        // The thumbnail was saved as PNG, as its first four bytes show, and its CRC-32, width and
        // size all match that file.
        byte[] png = read(new File(content.getThumbLocalPath()));
        assertEquals("\u0089PNG", new String(png, 0, 4, "ISO-8859-1"));
        CRC32 crc = new CRC32();
        crc.update(png);
        assertEquals(crc.getValue(), content.getThumbCrc32());
        assertEquals(4, content.getThumbWidth());
        assertEquals(png.length, content.getThumbFsize());
        crc.reset();
        crc.update(MEDIA);
        assertEquals(crc.getValue(), content.ObjectsNeedUpload().get(0).media_crc32);
        assertEquals("clip.mp4", content.getFileName());
        assertEquals("mp4", content.getFormat());
        assertEquals(MEDIA.length, content.getMediaFileSize());
        assertEquals("given", new VideoContent(null, "png", write("a.mp4", MEDIA), "given", 1).getFileName());
        // Missing, empty and directory video files are all refused, so an empty video counts as
        // not found.
        for (File wrong : new File[]{new File("/no/such.mp4"), write("empty.mp4", new byte[0]), served}) {
            assertThrows(FileNotFoundException.class, () -> new VideoContent(null, "png", wrong, "", 12));
        }
    }

    @Test
    public void tracksVideoUpload() throws Exception {
        VideoContent content = video(true);

        // With a thumbnail there are two objects to upload; without one there is only the video.
        assertEquals(2, content.ObjectsNeedUpload().size());
        assertEquals(1, video(false).ObjectsNeedUpload().size());
        assertFalse(content.isUploadFinished());
        content.setUploadFinish(true);
        assertTrue(content.isUploadFinished());
        content.clearLocalInfosWhenSend();
        assertNull(content.getVideoLocalPath());
        assertNull(content.getThumbLocalPath());
    }

    @Test
    public void cloneCopiesVideoAndThumbnail() throws Exception {
        VideoContent content = video(true);

        ((VideoContent) content.clone()).clearLocalInfosWhenSend();

        // Clearing the clone's local info must not reach the original.
        assertNotNull(content.getVideoLocalPath());
        assertNotNull(content.getThumbLocalPath());
    }

    @Test
    public void downloadsVoiceFile() throws Exception {
        VoiceContent content = new VoiceContent(write("hello.amr", MEDIA), 7);
        h message = new h(MessageDirect.receive, null);
        Result local = new Result();
        // While the local file exists, the callback receives that same path.
        content.downloadVoiceFile(message, local);
        assertEquals(content.getLocalPath(), local.await().file.getPath());

        // Deleted locally and absent on the server: the 404 gives a non-zero status, and the
        // message becomes receive_fail.
        new File(content.getLocalPath()).delete();
        Result missing = new Result();
        content.downloadVoiceFile(message, missing);
        assertNotEquals(0, missing.await().status);
        assertEquals(MessageStatus.receive_fail, message.getStatus());

        // The server now holds the bytes under the media id, so the download fetches them, the
        // content points to the new file and the message becomes receive_success.
        upload(content.media_id, write("hello.amr", MEDIA).getPath());
        Result fetched = new Result();
        content.downloadVoiceFile(message, fetched);
        assertArrayEquals(MEDIA, read(fetched.await().file));
        assertEquals(fetched.file.getPath(), content.getLocalPath());
        assertSame(content, message.getContent());
        assertEquals(MessageStatus.receive_success, message.getStatus());
    }

    @Test
    public void downloadsThumbnailCheckingCrc32() throws Exception {
        VideoContent content = video(true);
        String path = content.getThumbLocalPath();
        byte[] png = read(new File(path));
        // The server gets MEDIA under the thumbnail id; its CRC-32 differs from the stored one, so
        // the download must fail the check.
        upload(content.getThumbMediaId(), write("other.png", MEDIA).getPath());
        new File(path).delete();
        h message = new h(MessageDirect.receive, null);
        Result wrong = new Result();
        content.downloadThumbImage(message, wrong);
        assertNotEquals(0, wrong.await().status);
        assertEquals(MessageStatus.receive_fail, message.getStatus());
        // On failure the local path stays as it was, and files/image is left empty because the
        // .part file is deleted.
        assertEquals(path, content.getThumbLocalPath());
        assertEquals(0, new File(b_2.j.getFilesDir(), "image").list().length);

        // With the correct bytes served, the receipt hook downloads the thumbnail.
        Files.write(new File(served, content.getThumbMediaId()).toPath(), png);
        Result fetched = new Result();
        content.autoDownloadWhenMsgReceived(message, fetched);
        assertArrayEquals(png, read(fetched.await().file));
        assertEquals(fetched.file.getPath(), content.getThumbLocalPath());
        assertEquals(MessageStatus.receive_success, message.getStatus());

        h noThumbnail = new h(MessageDirect.receive, null);
        Result none = new Result();
        // With no thumbnail the callback gets no file, yet the message still counts as received.
        video(false).downloadThumbImage(noThumbnail, none);
        assertNull(none.await().file);
        assertEquals(MessageStatus.receive_success, noThumbnail.getStatus());
    }

    @Test
    public void cancelsVideoDownloadThenDownloadsIt() throws Exception {
        VideoContent content = video(false);
        String path = content.getVideoLocalPath();
        // Moving the video away forces a fetch from the server.
        upload(content.getVideoMediaID(), path);
        h message = new h(MessageDirect.receive, content);
        // Stalls the server so the cancel lands while the request is still open.
        hold = new CountDownLatch(1);
        Result cancelled = new Result();
        content.downloadVideoFile(message, cancelled);
        // Waiting for the request shows the download started on another thread before the cancel.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        content.cancelDownload(message);
        assertNotEquals(0, cancelled.await().status);
        assertEquals(path, content.getVideoLocalPath());
        // A cancelled download leaves nothing under files/video and keeps the old local path.
        assertEquals(0, new File(b_2.j.getFilesDir(), "video").list().length);

        // Releasing the hold lets the retry's reply through.
        hold.countDown();
        Result fetched = new Result();
        content.downloadVideoFile(message, fetched);
        assertArrayEquals(MEDIA, read(fetched.await().file));
        assertEquals(fetched.file.getPath(), content.getVideoLocalPath());
    }

    @Test
    public void refusesDownloadsWithoutNetworkAndBeforeSetUp() throws Exception {
        VoiceContent voice = new VoiceContent(write("hello.amr", MEDIA), 7);
        VideoContent video = video(true);
        new File(voice.getLocalPath()).delete();
        // With the voice file deleted and the video's local info cleared, every download would
        // need the server.
        video.clearLocalInfosWhenSend();
        h message = new h(MessageDirect.receive, null);
        ConnectivityManager manager = (ConnectivityManager) b_2.j.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow clears the active network, so the device reports no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        // The first pass runs without a network and expects 871310 from all three downloads; b_2.j
        // is then cleared, and the second pass expects SDK_NOT_SET_UP.
        for (int expected : new int[]{871310, cn.jmessage.biz.k.b.SDK_NOT_SET_UP}) {
            Result[] results = {new Result(), new Result(), new Result()};
            voice.downloadVoiceFile(message, results[0]);
            video.downloadThumbImage(message, results[1]);
            video.downloadVideoFile(message, results[2]);
            for (Result result : results) {
                assertEquals(expected, result.await().status);
            }
            b_2.j = null;
        }
        // With b_2.j null, a directory no longer throws and gives a duration of 0.
        assertEquals(0, new VoiceContent(served, 7).getDuration());
        // A count still at 1 shows that neither pass sent a request to the server.
        assertEquals(1, requested.getCount());
    }
}
