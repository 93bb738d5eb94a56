/*
 * Robolectric tests for the feed's failure paths: a list request with the backend down and a
 * retry, sharing after storage permission is revoked, and commenting while signed out. Each test
 * starts with a running backend, and tearDown stops it. The tests rely on helpers in FeedTabTest
 * to open the feed, pump the looper and find view holders.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.download.DownloadService;
import com.ev.vision.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The feed's gates and failures: no backend, no storage permission, not signed in. */
@RunWith(RobolectricTestRunner.class)
public class FeedGateTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void failedListShowsErrorAndRetryLoadsIt() throws Exception {
        // Stopping the backend before launch makes the first list request fail, so the error
        // layout shows instead of the list.
        BackendServer.stop();
        MainActivity main = TestSupport.launchMain();
        main.viewPager.setCurrentItem(0);
        FeedFragment2 feed = (FeedFragment2) main.pagerAdapter.getItem(0);
        assertTrue("error shown", FeedTabTest.settle(() -> feed.errorLayout.getVisibility() == View.VISIBLE, 10000));

        // The backend comes back before the retry tap, so the same request now returns the first
        // group of 3.
        TestSupport.startBackend();
        feed.errorRefresh.performClick();
        assertTrue("loaded", FeedTabTest.settle(() -> feed.feedList.size() == 3 && feed.playingIndex == 0, 10000));
        assertEquals(View.GONE, feed.errorLayout.getVisibility());
    }

    @Test
    public void shareWaitsForStoragePermission() throws Exception {
        // granted at the start, so the main screen asks nothing; then taken back in the settings
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedFragment2 feed = FeedTabTest.openFeed();
        // The permission is revoked only after the feed is open, so the check happens at share
        // time and not at screen start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedTabTest.holderAt(feed, 0).whatsAppShareLayout.performClick();
        // Advances the looper 300 ms so that any download service start would have been recorded
        // before the check below.
        FeedTabTest.settle(() -> false, 300);
        assertNull("no download without storage", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(feed.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Simulates the user granting the request; the result value 0 is
        // PackageManager.PERMISSION_GRANTED, and the download service should start only after this
        // call.
        feed.onRequestPermissionsResult(2005, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void commentingSignedOutOpensLogin() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        // Taps the comment input's send button with no user signed in; the login screen opens and
        // the input stays visible for the user's return.
        feed.commentInput.findViewById(R.id.comment_input_text_enter).performClick();
        Intent started = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(View.VISIBLE, feed.commentInput.getVisibility());
    }
}
