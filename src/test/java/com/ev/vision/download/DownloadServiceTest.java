/*
 * Runs DownloadService against the local backend and watches the DownloadMessage events it posts
 * on the default EventBus. download starts the service through DownloadService.start and takes the
 * service intent from the shadow application. It runs create and startCommand on that intent, then
 * polls the collected messages until a finish or a failure arrives. The tests cover three
 * outcomes: a template package fetched from its detail URL and unzipped, a feed video saved in the
 * feed cache, and failures for a missing file and a file that is not a zip. The instance registers
 * on the bus before each test and unregisters after, so messages reach only the current test.
 */
package com.ev.vision.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ev.vision.TestSupport;
import com.ev.vision.message.DownloadMessage;

import java.io.File;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.channel.TemplateCache;
import app.model.MaterialInfo;
import app.net.FileUtils;
import backend.BackendServer;

/** The download service: a template package from the backend unzipped, a feed video saved, a failure reported. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The backend base URL returned by startBackend; media paths are appended to it, as in base +
     * "media/feed.mp4".
     */
    private static String base;
    /**
     * Copy-on-write because events may be posted from the service's thread while the test thread
     * iterates the list in end().
     */
    private final List<DownloadMessage> messages = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startBackend() throws Exception {
        base = TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /**
     * No threadMode is given, so EventBus calls this on whichever thread posted the message.
     */
    @Subscribe
    public void onMessage(DownloadMessage message) {
        messages.add(message);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        FileUtils.init(app);
        // Registers ample free space for the root, the files dir and both target folders, so any
        // free-space check the service makes finds room.
        for (String dir : new String[] {"/", app.getFilesDir().getAbsolutePath(), FileUtils.materialDir, FileUtils.feedCacheDir}) {
            ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        }
        // Clears sticky events so messages from an earlier test are not redelivered when this
        // instance registers.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Starts the service as DownloadService.start asks Android to, and waits for its end message. */
    private DownloadMessage download(String url, String id, int type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService.start(app, url, id, type);
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // The service runs with flags 0 and start id 1, as if Android had delivered the intent.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // Polls up to 10000 ms; if nothing ended, end() returns null and the caller's assertion
        // fails.
        TestSupport.waitFor(() -> end() != null, 10000);
        return end();
    }

    private DownloadMessage end() {
        for (DownloadMessage m : messages) {
            // The first finish or fail message is the result; start and progress messages are
            // skipped.
            if (DownloadMessage.DOWNLOAD_FINISH.equals(m.messageId) || DownloadMessage.DOWNLOAD_FAIL.equals(m.messageId)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void templatePackageIsDownloadedAndUnzipped() throws Exception {
        MaterialInfo[] template = new MaterialInfo[1];
        // Template 102 is loaded through the cache to get its real package URL; onFailed does
        // nothing, so a failed load shows up as the 5000 ms wait timing out.
        TemplateCache.getInstance().loadTemplateDetail("102", new TemplateCache.TemplateDetailListener() {
            @Override
            public void onLoaded(MaterialInfo info) {
                template[0] = info;
            }

            @Override
            public void onFailed(String message) {
            }
        });
        assertTrue(TestSupport.waitFor(() -> template[0] != null, 5000));

        // Type 1 is used here for packages that must be unzipped, type 2 for plain media files.
        DownloadMessage end = download(template[0].materialPackagePath, "102", 1);
        assertEquals(DownloadMessage.DOWNLOAD_FINISH, end.messageId);
        assertEquals("102", end.message);
        assertEquals(template[0].materialPackagePath, end.bundle.getString("download_url"));
        // The start message is posted before any other.
        assertEquals(DownloadMessage.DOWNLOAD_START, messages.get(0).messageId);
        File unpacked = new File(FileUtils.materialDir + "102");
        // The package unpacks into materialDir/102 and holds its own 102 folder with the template
        // images.
        assertTrue(new File(unpacked, "102/template_image_0.png").isFile());
        assertFalse("the zip is removed", new File(FileUtils.materialDir + "102.zip").exists());
    }

    @Test
    public void feedVideoIsSavedInFeedCache() throws Exception {
        DownloadMessage end = download(base + "media/feed.mp4", "1001", 2);
        assertEquals(DownloadMessage.DOWNLOAD_FINISH, end.messageId);
        File saved = new File(end.bundle.getString("file_path"));
        assertEquals(new File(FileUtils.feedCacheDir), saved.getParentFile());
        // The saved name is the id, an underscore, digits, then .mp4, as in 1001_1234.mp4.
        assertTrue(saved.getName().matches("1001_\\d+\\.mp4"));
        // A byte length equal to the source file shows the whole video was saved.
        assertEquals(new File("stubs/backend/data/media/feed.mp4").length(), saved.length());
    }

    @Test
    public void missingFileOrBadPackageReportsFailure() throws Exception {
        DownloadMessage end = download(base + "media/none.mp4", "1009", 2);
        assertEquals(DownloadMessage.DOWNLOAD_FAIL, end.messageId);
        assertNotNull(end.bundle.getString("fail_reason"));

        // a "package" that is no zip: downloaded, then the unzip fails
        messages.clear();
        end = download(base + "media/cover.png", "1010", 1);
        assertEquals(DownloadMessage.DOWNLOAD_FAIL, end.messageId);
        // The download itself succeeds; the failure reason names the unzip step.
        assertEquals("unzip", end.bundle.getString("fail_reason"));
    }
}
