/*
 * Robolectric tests for the ways into and out of the feed, each run against a local backend that
 * setUp starts and tearDown stops. The first test goes through the launcher with a pushed feed id
 * and follows the activity start into MainActivity. The second starts the picture selector from
 * the "use this template" button. The third checks that the swipe guide appears once and that back
 * goes to the home tab. Waiting is done with FeedTabTest.settle, which advances the main looper
 * clock. Static state (AppPrefs.instance, WelcomeActivity.userInfo, sticky EventBus events) is
 * reset around each test so tests stay independent.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.WelcomeActivity;
import com.ev.vision.picture_dark.PictureSelectorActivity_dark;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.feed.model.FeedVideo;
import app.net.AppPrefs;
import backend.BackendServer;

/** Ways into and out of the feed: a pushed item, "use this template", the swipe guide, back to home. */
@RunWith(RobolectricTestRunner.class)
public class FeedEntryTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        AppPrefs.instance = null; // a new process: the preferences singleton starts over with this app
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // Static user info and sticky events outlive the activity, so they are cleared here;
        // otherwise the next test would start with them already set.
        WelcomeActivity.userInfo = null;
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void pushedFeedItemShowsFirst() throws Exception {
        // the notification opens the launcher with the push's data
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ev.hoo");
        // The id a push carries; without it the feed's first item would be 1001 from the first
        // group, not 1003.
        launch.putExtra("feed_id", "1003");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Lets 300 ms of looper time pass so work the welcome screen posts with a delay runs
        // before followStarted looks for the MainActivity start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        MainActivity main = TestSupport.followStarted(welcome, MainActivity.class);
        // The feed is page 0 of the main pager.
        FeedFragment2 feed = (FeedFragment2) main.pagerAdapter.getItem(0);
        // All three must hold together: the list is loaded, the pushed item is first, and page 0
        // is playing; the wait is up to 10 s.
        assertTrue(FeedTabTest.settle(() -> !feed.feedList.isEmpty() && "1003".equals(feed.feedList.get(0).id)
                && feed.playingIndex == 0, 10000));
        assertEquals(0, main.viewPager.getCurrentItem());
        assertEquals("Meera", FeedTabTest.holderAt(feed, 0).usernameText.getText().toString());
    }

    @Test
    public void useThisTemplateOpensThePictureSelector() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        FeedVideo first = feed.feedList.get(0);
        assertEquals(View.VISIBLE, FeedTabTest.holderAt(feed, 0).templateImage.getVisibility());
        FeedTabTest.holderAt(feed, 0).templateImage.performClick();
        // getNextStartedActivity removes the intent it returns, so a later call would not see this
        // start again.
        Intent started = shadowOf(feed.getActivity()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(PictureSelectorActivity_dark.class.getName(), started.getComponent().getClassName());
        // Every extra is checked against the first feed item's template, so the selector gets the
        // same material the feed showed.
        assertEquals("101", started.getStringExtra("id_extra"));
        assertEquals("source_feed", started.getStringExtra("where_from"));
        assertEquals(first.template.materialPackagePath, started.getStringExtra("material_package_path"));
        assertEquals(first.template.videoStreamPath, started.getStringExtra("video_steam_path"));
        assertEquals(first.template.smallImageUrl, started.getStringExtra("small_img_extra"));
        assertEquals(first.template.lengthWidthRatio, started.getStringExtra("h_w_ratio_extra"));
        assertNotNull(started.getSerializableExtra("photo_info_extra"));
    }

    @Test
    public void swipeGuideShowsOnceThenBackGoesHome() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        MainActivity main = (MainActivity) feed.getActivity();
        // The guide appears about 3 s after the feed plays, so waiting up to 5 s leaves margin;
        // showing it also sets the slide_guide preference.
        assertTrue("guide after 3 s", FeedTabTest.settle(() -> feed.slideGuideLayout.getVisibility() == View.VISIBLE, 5000));
        assertTrue(AppPrefs.getInstance(main).prefs.getBoolean("slide_guide", false));
        feed.slideGuideLayout.performClick();
        assertEquals(View.GONE, feed.slideGuideLayout.getVisibility());

        // Back on the feed tab switches the pager to HOME_TAB, and the activity stays open.
        main.onBackPressed();
        assertEquals(MainActivity.HOME_TAB, main.viewPager.getCurrentItem());
        main.viewPager.setCurrentItem(0);
        // The condition is always false, so this only advances the looper for 4 s, which is longer
        // than the guide's delay; the guide stays hidden because slide_guide is already set.
        FeedTabTest.settle(() -> false, 4000);
        assertEquals("shown once", View.GONE, feed.slideGuideLayout.getVisibility());
    }
}
