/*
 * Robolectric tests for the feed tab itself: the paged list from the backend, page snapping with
 * one shared player, and the channel tabs. settle, openFeed, drag and holderAt are static helpers
 * that the other feed tests also use. settle moves the main looper clock while giving background
 * threads real time, and openFeed builds on settle.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import feed.ad.FeedAdapter;

/** The feed tab from the launcher: paged list from the backend, snapping pages, one player. */
@RunWith(RobolectricTestRunner.class)
public class FeedTabTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** Runs the main looper with its clock moving (player, snapping, delayed tasks) until cond holds. */
    public static boolean settle(BooleanSupplier cond, long millis) throws InterruptedException {
        // Each pass advances the looper by 50 ms and sleeps 20 ms of real time so that network and
        // backend threads can progress. millis counts looper time, not wall time. For example,
        // millis 300 allows at most 6 passes: 300 ms of looper time and about 120 ms of real
        // sleep.
        for (long t = 0; t < millis && !cond.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Returns the condition as it stands after the wait. With a condition that is always
        // false, the call just advances the looper for millis.
        return cond.getAsBoolean();
    }

    /** Opens the feed tab from the launcher and waits until page 0 plays. */
    public static FeedFragment2 openFeed() throws Exception {
        MainActivity main = TestSupport.launchMain();
        main.viewPager.setCurrentItem(0);
        FeedFragment2 feed = (FeedFragment2) main.pagerAdapter.getItem(0);
        // Both the playing index and a loaded media item are required, so the player has really
        // been handed page 0.
        assertTrue("page 0 plays", settle(() -> feed.playingIndex == 0 && FeedFragment2.player.getCurrentMediaItem() != null, 10000));
        return feed;
    }

    /** A slow finger drag near the right edge (clear of the comment list) from y0 to y1, no fling. */
    public static void drag(View view, float y0, float y1) {
        // The events are spread 100 ms apart and the up comes at t0+1500, which keeps the speed
        // too low for a fling; snapping then depends only on distance. For example, from 400 to
        // 100 the moves go to 370, 340, and so on down to 100.
        long t0 = SystemClock.uptimeMillis();
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 100, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 1500, MotionEvent.ACTION_UP, x, y1, 0));
    }

    public static FeedAdapter.FeedViewHolder holderAt(FeedFragment2 feed, int position) {
        // Returns null when the position is not laid out at the moment, so callers wait or scroll
        // first.
        return (FeedAdapter.FeedViewHolder) feed.feedRecyclerView.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void feedTabPlaysSettledPageThroughCacheAndPages() throws Exception {
        FeedFragment2 feed = openFeed();
        assertEquals("first group of 3", 3, feed.feedList.size());
        assertEquals("1001", feed.feedList.get(0).id);
        assertEquals("Asha", holderAt(feed, 0).usernameText.getText().toString());
        String url = feed.feedList.get(0).videoUrl;
        String uri = FeedFragment2.player.getCurrentMediaItem().playbackProperties.uri.toString();
        // The && binds tighter than ||, so this accepts either a cached file uri or a uri that
        // ends with the encoded video url.
        assertTrue(uri, uri.startsWith("file:") && uri.contains("video-cache") || uri.endsWith(URLEncoder.encode(url, "UTF-8")));
        assertTrue(FeedFragment2.player.getPlayWhenReady());

        // ready: the cover goes, a tap on the video pauses and the next one plays again
        assertTrue(settle(() -> holderAt(feed, 0).coverImage.getVisibility() == View.GONE, 5000));
        feed.playerView.performClick();
        assertFalse(FeedFragment2.player.getPlayWhenReady());
        assertEquals(View.VISIBLE, holderAt(feed, 0).playIcon.getVisibility());
        feed.playerView.performClick();
        assertTrue(FeedFragment2.player.getPlayWhenReady());

        // dragged past half a page, the list snaps to the next page, which then plays; the next group is appended
        drag(feed.feedRecyclerView, 400, 100);
        assertTrue("next page", settle(() -> feed.playingIndex == 1, 5000));
        // A top of 0 means the page snapped exactly into place; the single player view was moved
        // into that holder's layout.
        assertEquals(0, holderAt(feed, 1).itemView.getTop());
        assertSame(holderAt(feed, 1).playerLayout, feed.playerView.getParent());
        // Reaching page 1 appends the next group, so a 4th item, 1004, follows the first 3.
        assertTrue(settle(() -> feed.feedList.size() >= 4, 5000));
        assertEquals("1004", feed.feedList.get(3).id);

        drag(feed.feedRecyclerView, 100, 400);
        assertTrue("previous page", settle(() -> feed.playingIndex == 0, 5000));
        assertEquals(0, holderAt(feed, 0).itemView.getTop());
        assertSame(holderAt(feed, 0).playerLayout, feed.playerView.getParent());
    }

    @Test
    public void channelTabShowsThatChannelsVideos() throws Exception {
        FeedFragment2 feed = openFeed();
        // Two channel tabs are expected, with "Funny" second. Picking it replaces the list with
        // that channel's single video, 1003.
        assertEquals(2, feed.channelsLayout.getChildCount());
        assertEquals("Funny", ((android.widget.TextView) feed.channelsLayout.getChildAt(1).findViewById(R.id.channel_title)).getText().toString());
        feed.channelsLayout.getChildAt(1).findViewById(R.id.channel_item_layout).performClick();
        assertTrue(settle(() -> feed.feedList.size() == 1 && "1003".equals(feed.feedList.get(0).id) && feed.playingIndex == 0, 5000));
        assertEquals("Meera", holderAt(feed, 0).usernameText.getText().toString());
    }
}
