/*
 * Robolectric tests that likes, share and save counts, and feed events reach the backend and come
 * back in later lists. setUp repeats the start-up config request so that the download events are
 * switched on. The reload helper pulls to refresh until a list holds a given video, which lets a
 * test read back what the backend stored. The events and hasEvent helpers read the backend's
 * private event list by reflection. analyticsCount counts the analytics events recorded in
 * MainActivity.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.util.Pair;

import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import app.config.presenter.InitCallback;
import app.config.presenter.InitPresenter;
import app.feed.model.FeedVideo;
import app.model.Constants;
import app.util.AppUtil;
import backend.BackendServer;

/** Likes, share/save behaviour records and feed events, as the backend keeps them. */
@RunWith(RobolectricTestRunner.class)
public class FeedRecordsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // the start-up config request (sent by the Application before the backend was up) again,
        // now answered: it switches on the feed_down_start/feed_down_over events
        AppUtil.sendGetRequest(AppUtil.buildUrl("/Sun/Vision/initial_config_info", null), new InitCallback(new InitPresenter(null)));
        // The test treats Constants.density becoming 1 as the sign that the config answer has been
        // applied.
        TestSupport.waitFor(() -> Constants.density == 1, 3000);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Pulls to refresh until a new list holds the feed (each pull brings the next group). */
    static FeedVideo reload(FeedFragment2 feed, String id) throws Exception {
        // Advances the looper 300 ms first so a request sent just before (such as a like) is
        // handled before the list is fetched again.
        FeedTabTest.settle(() -> false, 300);
        // Tries at most 3 pulls; if none of them brings a list with the id, the AssertionError
        // below ends the test.
        for (int i = 0; i < 3; i++) {
            // A copy is needed because the live list may be replaced or changed; the check below
            // compares the new first item to the old one by reference. The feed list must not be
            // empty here, or old.get(0) throws.
            List<FeedVideo> old = new ArrayList<>(feed.feedList);
            feed.refreshLayout.autoRefresh();
            // The new list has arrived when loading has stopped and its first element is a
            // different object from the old first element.
            FeedTabTest.settle(() -> !feed.loadingFeeds && !feed.feedList.isEmpty() && feed.feedList.get(0) != old.get(0), 5000);
            for (FeedVideo v : feed.feedList) {
                if (v.id.equals(id)) return v;
            }
        }
        throw new AssertionError("no list with " + id);
    }

    @Test
    public void likeThenUnlikeReachTheNextList() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        // The seeded count is 12; the tap raises it to 13 on screen at once, before any reload.
        assertEquals("12", FeedTabTest.holderAt(feed, 0).likeCountText.getText().toString());
        MainActivity.analytics.events.clear();
        FeedTabTest.holderAt(feed, 0).likeLayout.performClick();
        assertEquals("13", FeedTabTest.holderAt(feed, 0).likeCountText.getText().toString());
        assertEquals("one like event per like", 1, analyticsCount("feed_like"));
        // Reloading shows the backend kept the like: likeState is 1 and likeNum is 13.
        FeedVideo liked = reload(feed, "1001");
        assertEquals(1, liked.likeState);
        assertEquals(13, liked.likeNum);

        // After a reload, video 1001 may be at another position, so the test scrolls there and
        // waits up to 2 s for its holder to be bound.
        int at = feed.feedList.indexOf(liked);
        feed.feedRecyclerView.scrollToPosition(at);
        FeedTabTest.settle(() -> FeedTabTest.holderAt(feed, at) != null, 2000);
        assertEquals("13", FeedTabTest.holderAt(feed, at).likeCountText.getText().toString());
        MainActivity.analytics.events.clear();
        FeedTabTest.holderAt(feed, at).likeLayout.performClick();
        assertEquals("12", FeedTabTest.holderAt(feed, at).likeCountText.getText().toString());
        // Undoing a like records feed_likeundo and records no feed_like; the events list was
        // cleared just before the tap.
        assertEquals(0, analyticsCount("feed_like"));
        assertEquals(1, analyticsCount("feed_likeundo"));
        FeedVideo unliked = reload(feed, "1001");
        assertEquals(0, unliked.likeState);
        assertEquals(12, unliked.likeNum);
    }

    /**
     * Counts the recorded analytics events whose name matches; tests clear the list before a tap,
     * so the count covers only that tap.
     */
    static int analyticsCount(String name) {
        int n = 0;
        for (Pair<String, Bundle> e : MainActivity.analytics.events) {
            if (name.equals(e.first)) n++;
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> events() throws Exception {
        // The backend's private static events list is read by reflection. It is copied while the
        // BackendServer class lock is held, so callers loop over a snapshot and not the live list.
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("events");
        field.setAccessible(true);
        synchronized (BackendServer.class) {
            return new ArrayList<>((List<Map<String, Object>>) field.get(null));
        }
    }

    static boolean hasEvent(String n, String vid) throws Exception {
        for (Map<String, Object> e : events()) {
            // A null vid matches the named event for any video.
            if (n.equals(e.get("n")) && (vid == null || vid.equals(e.get("vid")))) return true;
        }
        return false;
    }

    @Test
    public void shareAndSaveClicksAndFeedEventsReachTheBackend() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers free space for the external cache directory so the download's storage check
        // passes.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalCacheDir(), 100000, 50000, 50000);
        FeedFragment2 feed = FeedTabTest.openFeed();
        FeedTabTest.holderAt(feed, 0).whatsAppShareLayout.performClick();
        FeedShareTest.runDownload(feed);
        // Waits until both the start and finish events for video 1001 exist. Checked exceptions
        // are rethrown as AssertionError because a BooleanSupplier cannot throw them.
        assertTrue("feed_down_start", FeedTabTest.settle(() -> {
            try {
                return hasEvent("feed_down_start", "1001") && hasEvent("feed_down_over", "1001");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 10000));
        FeedTabTest.holderAt(feed, 0).downloadLayout.performClick();

        // One share and one save were made, so the reloaded item should show 1 for each count.
        FeedVideo counted = reload(feed, "1001");
        assertEquals(1, counted.whatsAppShareNum);
        assertEquals(1, counted.downloadNum);

        MainActivity main = (MainActivity) feed.getActivity();
        // Leaving the feed tab should record feed_out; coming back to tab 0 should record feed_in.
        main.viewPager.setCurrentItem(1);
        FeedTabTest.settle(() -> false, 300);
        assertTrue("feed_out", hasEvent("feed_out", null));
        main.viewPager.setCurrentItem(0);
        FeedTabTest.settle(() -> false, 300);
        assertTrue("feed_in", hasEvent("feed_in", null));
    }
}
