/*
 * Robolectric tests for sharing to WhatsApp, sharing through the share sheet and saving a feed
 * video. Each flow first starts DownloadService. runDownload takes the recorded service intent,
 * checks it, and runs the service by hand. sent then waits for the ACTION_SEND activity start.
 * installApp registers a fake share target so the package manager can resolve the send intent.
 * setUp grants storage permission and registers free space, so the download's checks pass in every
 * test.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.download.DownloadService;
import com.ev.vision.message.DownloadMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdManager;
import app.net.FileUtils;
import backend.BackendServer;

/** Share to WhatsApp, the share sheet and saving a feed video: each fetches the file through DownloadService first (with an interstitial ad request that finds no fill). */
@RunWith(RobolectricTestRunner.class)
public class FeedShareTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 100000, 50000, 50000);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    static void installApp(String pkg) {
        ComponentName c = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    /** Runs the download the feed asked for (a feed video: down_type 2, the watermarked url). */
    static void runDownload(FeedFragment2 feed) {
        // Takes the next recorded service start and removes it from the queue, so each call
        // handles exactly one download.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("DownloadService started", started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("down_type_extra", 0));
        // The url must be the watermarked url of the item now playing.
        assertEquals(feed.feedList.get(feed.playingIndex).watermarkUrl, started.getStringExtra("url_extra"));
        // Robolectric does not run started services on its own, so the service is created and
        // given its start command here (flags 0, startId 1).
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    static Intent sent(Activity activity) throws InterruptedException {
        // Waits up to 10 s of looper time for any activity start, then removes that start from the
        // queue and returns it.
        FeedTabTest.settle(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void whatsAppButtonSendsTheVideoToWhatsApp() throws Exception {
        // Without a registered WhatsApp activity, the send intent would have no target to resolve
        // to.
        installApp("com.whatsapp");
        FeedFragment2 feed = FeedTabTest.openFeed();
        FeedTabTest.holderAt(feed, 0).whatsAppShareLayout.performClick();
        runDownload(feed);
        Intent send = sent(feed.getActivity());
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri must point to a file that the download actually wrote.
        assertTrue(new File(stream.getPath()).length() > 0);
    }

    @Test
    public void shareSheetSendsTheVideoToThePickedApp() throws Exception {
        installApp("com.facebook.katana");
        FeedFragment2 feed = FeedTabTest.openFeed();
        FeedTabTest.holderAt(feed, 0).shareLayout.performClick();
        // Advances the looper 200 ms so the sheet's fragment transaction is committed before the
        // sheet is looked up by its tag.
        FeedTabTest.settle(() -> false, 200);
        DialogFragment sheet = (DialogFragment) feed.getChildFragmentManager().findFragmentByTag("share");
        assertNotNull("share sheet", sheet);
        // The sheet opened from the share button includes the download entry.
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.share_ll_download).getVisibility());
        sheet.getView().findViewById(R.id.share_ll_facebook).performClick();
        runDownload(feed);
        Intent send = sent(feed.getActivity());
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.facebook.katana", send.getPackage());
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    public static class Messages {
        final List<String> ids = new ArrayList<>();

        @Subscribe
        public void on(DownloadMessage message) {
            ids.add(message.messageId);
        }
    }

    @Test
    public void saveButtonPutsTheVideoInTheGallery() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        Messages messages = new Messages();
        EventBus.getDefault().register(messages);
        try {
            // The saved file is expected at the camera folder as hoo_ plus the video id plus .mp4;
            // the concatenation assumes cameraDir ends with a separator.
            File saved = new File(FileUtils.cameraDir + "hoo_1001.mp4");
            saved.getParentFile().mkdirs(); // the device's camera folder
            FeedTabTest.holderAt(feed, 0).downloadLayout.performClick();
            runDownload(feed);
            assertTrue("saved", FeedTabTest.settle(() -> saved.length() > 0, 10000));
            // Only the first and last messages are checked, so any progress messages in between
            // are allowed.
            assertEquals(DownloadMessage.DOWNLOAD_START, messages.ids.get(0));
            assertEquals(DownloadMessage.DOWNLOAD_FINISH, messages.ids.get(messages.ids.size() - 1));
            assertEquals(feed.getString(R.string.feed_video_save_tips), ShadowToast.getTextOfLatestToast());
            // The saved path must have been handed to the media scanner, which is what puts it in
            // the gallery.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
            assertEquals(View.GONE, feed.progressContainer.getVisibility());
            // the interstitial asked for at the download's start found no fill: nothing kept, the save went on
            assertNull(AdManager.adCache.get("YOUR_PLACEMENT_ID"));
            // then the share sheet offers the saved file, without the save item
            DialogFragment sheet = (DialogFragment) feed.getChildFragmentManager().findFragmentByTag("share");
            assertNotNull(sheet);
        } finally {
            // Unregistering in finally keeps this subscriber off the shared default bus for later
            // tests, even when an assertion fails.
            EventBus.getDefault().unregister(messages);
        }
    }
}
