/*
 * Tests the likes grid on the user tab, with a signed-in user stored before each launch. Likes are
 * posted through FeedRequestManager as the feed page posts them, and a fixed 300 ms pause gives
 * the backend time to record them before the likes page loads or refreshes. One test opens the
 * liked feed in FeedListActivity and checks the list and position passed. The other starts from an
 * empty grid, likes a feed, and calls onRefreshBegin to reload. tearDown clears the static current
 * user set up for the test.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.feed.FeedListActivity;
import com.ev.vision.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.feed.model.FeedVideo;
import app.feed2.FeedRequestManager;
import backend.BackendServer;

/** My likes on the user tab: the backend's like list in the grid, opening a liked feed, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class UserLikesFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // a signed-in user as the login screen stores it, restored by the app's start
        TestSupport.storeSignedInUser("5", "Dee");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginActivity.currentUser = null;
    }

    /** Likes a feed the way the feed page does. */
    private static void like(String feedId) {
        Map<String, String> params = new HashMap<>();
        // LoginActivity.currentUser is filled in by the app's start, so like must be called only
        // after launchMain.
        params.put("user_id", LoginActivity.currentUser.userId);
        params.put("feed_id", feedId);
        FeedRequestManager.getInstance().postUserLike(params);
    }

    private static UserCenterFragment openLikes(MainActivity main) {
        UserCenterFragment center = TestSupport.openUserTab(main);
        center.likesTab.performClick();
        // For a signed-in user the likes tab moves the pager to item 0 and starts no login.
        assertEquals(0, center.viewPager.getCurrentItem());
        return center;
    }

    @Test
    public void likedFeedShowsInLikesGridAndOpensFeedList() throws Exception {
        MainActivity main = TestSupport.launchMain();
        like("1002");
        // A condition that never holds turns waitFor into a fixed 300 ms pause so the posted like
        // is stored before the likes page asks for it.
        TestSupport.waitFor(() -> false, 300);
        UserLikesFragment likes = openLikes(main).likesFragment;

        // The only like is feed 1002, so exactly one cell is expected within 3000 ms.
        assertTrue(TestSupport.waitFor(() -> likes.recyclerView.getChildCount() == 1, 3000));
        assertEquals(View.GONE, likes.emptyView.getVisibility());
        likes.recyclerView.getChildAt(0).findViewById(R.id.user_item_rooter).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedListActivity.class.getName(), started.getComponent().getClassName());
        // The extra holds a serialized ArrayList of FeedVideo, so the unchecked cast matches what
        // the grid puts in.
        ArrayList<FeedVideo> list = (ArrayList<FeedVideo>) started.getSerializableExtra("feed_list");
        assertEquals(1, list.size());
        assertEquals("1002", list.get(0).id);
        // Position 0 is the tapped cell's index in the one-item list; the key is read exactly as
        // spelled.
        assertEquals(0, started.getIntExtra("feed_positon", -1));
    }

    @Test
    public void pullToRefreshReloadsLikes() throws Exception {
        MainActivity main = TestSupport.launchMain();
        UserCenterFragment center = openLikes(main);
        UserLikesFragment likes = center.likesFragment;
        // Waits for the first load to show the empty view, so the like added next can only come in
        // through the refresh.
        assertTrue(TestSupport.waitFor(() -> likes.emptyView.getVisibility() == View.VISIBLE, 3000));

        like("1001");
        TestSupport.waitFor(() -> false, 300);
        // what the frame calls when the pull passes the refresh line
        center.onRefreshBegin(center.refreshLayout);

        assertTrue(TestSupport.waitFor(() -> likes.recyclerView.getChildCount() == 1, 3000));
        assertEquals(View.GONE, likes.emptyView.getVisibility());
        // The refreshed item is the feed liked after the first load.
        assertEquals("1001", likes.adapter.items.get(0).id);
    }
}
