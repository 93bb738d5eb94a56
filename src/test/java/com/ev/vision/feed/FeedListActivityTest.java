/*
 * Tests that a video liked in the feed and then tapped in the user's likes grid opens
 * FeedListActivity, whose FeedFragment plays from that video. The test likes two videos in the
 * feed, then opens the likes tab and taps the second cell. It checks the player's position and its
 * two-item list, then rebuilds the activity and recreates it. setUp starts the stub backend and
 * stores a signed-in user. tearDown stops the backend and clears the static
 * LoginActivity.currentUser.
 */
package com.ev.vision.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.user.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.feed.FeedFragment;
import app.feed.FeedFragment2;
import app.feed.FeedTabTest;
import app.user.UserCenterFragment;
import app.user.UserLikesFragment;
import backend.BackendServer;

/** Playing a given list: a liked video opened from the user's likes grid plays in FeedListActivity. */
@RunWith(RobolectricTestRunner.class)
public class FeedListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        TestSupport.storeSignedInUser("5", "Dee");
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // The current user is a static field, so it is cleared here to keep the sign-in from
        // carrying into the next test.
        LoginActivity.currentUser = null;
    }

    @Test
    public void likedVideosPlayFromTheTappedOne() throws Exception {
        FeedFragment2 feed = FeedTabTest.openFeed();
        MainActivity main = (MainActivity) feed.getActivity();
        // The first video is liked, then a 300 px upward drag (from y 400 to 100) moves the feed
        // on; settle polls for up to 5000 ms until index 1 plays.
        FeedTabTest.holderAt(feed, 0).likeLayout.performClick();
        FeedTabTest.drag(feed.feedRecyclerView, 400, 100);
        assertTrue(FeedTabTest.settle(() -> feed.playingIndex == 1, 5000));
        FeedTabTest.holderAt(feed, 1).likeLayout.performClick();
        // The condition is never true, so this is a plain pause of about 300 ms that lets the
        // second like be handled before the likes tab loads.
        TestSupport.waitFor(() -> false, 300);

        UserCenterFragment center = TestSupport.openUserTab(main);
        center.likesTab.performClick();
        UserLikesFragment likes = center.likesFragment;
        assertTrue(TestSupport.waitFor(() -> likes.recyclerView.getChildCount() == 2, 5000));
        // Child 1 is the second cell of the grid, which the list order below puts at position 1 of
        // the played list.
        likes.recyclerView.getChildAt(1).findViewById(R.id.user_item_rooter).performClick();

        FeedListActivity list = TestSupport.followStarted(main, FeedListActivity.class);
        FeedFragment player = (FeedFragment) list.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // newest like first: 1002, then 1001, the tapped one
        boolean ok = FeedTabTest.settle(() -> player.playPosition == 1 && player.player != null
                && player.player.getCurrentMediaItem() != null, 10000);
        // The failure message prints the player's state, so a timeout shows which condition was
        // still unmet.
        assertTrue("pos " + player.playPosition + " init " + player.initialIndex + " list " + player.feedList.size() + " p " + player.player, ok);
        assertEquals(2, player.feedList.size());
        assertEquals("1001", player.feedList.get(1).id);

        // a recreated screen holds one player, with the list
        FeedListActivity again = Robolectric.buildActivity(FeedListActivity.class, list.getIntent()).setup().recreate().get();
        List<FeedFragment> players = new ArrayList<>();
        for (Fragment f : again.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedFragment) players.add((FeedFragment) f);
        }
        assertEquals(1, players.size());
        assertEquals(2, players.get(0).feedList.size());
    }
}
