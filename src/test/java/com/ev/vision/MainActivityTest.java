/*
 * Tests MainActivity at start and while running, with one backend for the class and
 * TestSupport.freshProcess before each test. Deep links are delivered through onNewIntent, as a
 * singleTask activity receives them. Back handling, the daily update check, the rate prompt after
 * three made videos, the bucket values from remote config and the interstitial on switching to the
 * feed are checked through the activity's pager, the shared preferences file, Robolectric's toast
 * and dialog shadows, and the analytics events recorded on MainActivity.analytics. loggedEvents
 * turns those events into names, and hasSnackbar searches the view tree for a snackbar.
 */
package com.ev.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ev.hoo.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdManager;
import app.channel.tab.HomeFragment;
import app.net.BucketConfig;
import app.ui.vision.RateDialog;
import app.util.AppUtil;
import backend.BackendServer;

/** The main screen: tabs, the channel deep link, back, the update check, the rate prompt, buckets and ads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** What a fresh process holds: no bucket fetch made yet, no event left from an earlier start. */
    @Before
    public void freshProcess() {
        TestSupport.freshProcess();
    }

    private static void deliver(MainActivity main, Intent intent) throws InterruptedException {
        // MainActivity is singleTask: a later start reaches the running one through onNewIntent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, intent);
        // A condition that never holds makes waitFor a 100 ms pause, so work posted by onNewIntent
        // runs before the asserts.
        TestSupport.waitFor(() -> false, 100);
    }

    private static SharedPreferences prefs() {
        // The same preference file MainActivity reads at start, so values written here before
        // launchMain shape that start.
        return AppUtil.getPrefs("hooah_file");
    }

    @Test
    public void deepLinkSelectsChannelTab() throws Exception {
        MainActivity main = TestSupport.launchMain();
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(MainActivity.HOME_TAB);
        // Channel id 3 needs at least three channel tabs, and the wait allows up to 10 s for the
        // backend's list.
        assertTrue(TestSupport.waitFor(() -> home.pagerAdapter != null && home.pagerAdapter.getCount() >= 3, 10000));

        deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("hoo://main/tab?id=3")));
        // Channel id 3 selects channel page index 2, so the id is matched to a tab rather than
        // used as an index.
        assertEquals(2, home.viewPager.getCurrentItem());
        assertEquals("the deep link stays on the home tab", MainActivity.HOME_TAB, main.viewPager.getCurrentItem());

        // an unknown channel id and another path leave the channel as it is
        deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("hoo://main/tab?id=99")));
        deliver(main, new Intent(Intent.ACTION_VIEW, Uri.parse("hoo://main/other?id=1")));
        assertEquals(2, home.viewPager.getCurrentItem());
    }

    @Test
    public void backTwiceOnHomeExitsAndBackFromOtherTabsGoesHome() throws Exception {
        MainActivity main = TestSupport.launchMain();
        main.viewPager.setCurrentItem(MainActivity.EXIT_TAB);
        // Back from a tab other than home returns to home without finishing.
        main.onBackPressed();
        assertEquals(MainActivity.HOME_TAB, main.viewPager.getCurrentItem());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        // The first back on home only shows the exit toast; the second back finishes.
        assertEquals(main.getString(R.string.main_back_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateCheckRunsAtFirstStartWithNoUpdateShowingNothingAndSkipsWithinADay() throws Exception {
        // no stamp yet: the first start checks; the stand-in has no update, so nothing shows
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events.clear();
        MainActivity main = TestSupport.launchMain();
        TestSupport.waitFor(() -> false, 200);
        assertTrue(loggedEvents().contains("event_update_check"));
        assertFalse("no update snackbar", hasSnackbar(main.getWindow().getDecorView()));

        // a stamp from two hours ago: no check
        prefs().edit().putLong("update_show_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L).commit();
        // Cleared so only the second start's events are counted.
        MainActivity.analytics.events.clear();
        TestSupport.launchMain();
        TestSupport.waitFor(() -> false, 200);
        assertFalse(loggedEvents().contains("event_update_check"));
    }

    @Test
    public void ratePromptAfterThreeMadeVideosShowsOnce() throws Exception {
        prefs().edit().putInt("score_make_success_count", 3).commit();
        MainActivity main = TestSupport.launchMain();
        // A count of 3 at start shows RateDialog and resets the stored count to 0.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, prefs().getInt("score_make_success_count", -1));

        // the next start, even after three more videos, shows no prompt: it was shown once
        ShadowDialog.getLatestDialog().dismiss();
        prefs().edit().putInt("score_make_success_count", 3).commit();
        // Reset drops the earlier dialog, so a null latest dialog below means this start showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptNotBeforeThreeVideos() throws Exception {
        prefs().edit().putInt("score_make_success_count", 2).commit();
        TestSupport.launchMain();
        // With a count of 2 the latest dialog, if any, is not a RateDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof RateDialog);
    }

    @Test
    public void remoteConfigFetchStoresBucketsWithDefaultsAndStartIsReported() throws Exception {
        prefs().edit().putString("bucket_dynamic_img", "D_gif_yes").commit();
        TestSupport.launchMain();
        TestSupport.waitFor(() -> false, 100);

        // the stored bucket is what this start uses; the fetch (no remote values) stores the defaults
        assertEquals("D_gif_yes", MainActivity.analytics.userProperties.get("param_bucket_gif"));
        // BucketConfig reads the bucket in effect for this start, which enables GIFs.
        assertTrue(BucketConfig.isGifEnabled());
        assertEquals("default", prefs().getString("bucket_dynamic_img", null));
        assertEquals("default", prefs().getString("bucket_share_link", null));
        assertEquals("default", prefs().getString("bucket_wsa_direct", null));
        assertTrue(loggedEvents().contains("event_af_open"));
        assertTrue(loggedEvents().contains("event_dau"));
    }

    @Test
    public void interstitialOnTabSwitchLeavesTheFeedUsable() throws Exception {
        MainActivity main = TestSupport.launchMain();
        shadowOf(main).clearNextStartedActivities();
        // Switching to the feed tab is where an interstitial could show; 200 ms lets that attempt
        // run.
        main.viewPager.setCurrentItem(MainActivity.FEED_TAB);
        TestSupport.waitFor(() -> false, 200);

        // no ad fills: nothing covers the feed, nothing is cached, the tab is the feed
        assertNull(shadowOf(main).getNextStartedActivity());
        // preloadCounts is keyed by placement id, so the banner id is present once the start has
        // requested it.
        assertTrue("banners were preloaded at start", AdManager.preloadCounts.containsKey("YOUR_FB_PLACEMENT_ID_BANNER_1"));
        assertTrue("nothing cached", AdManager.adCache.isEmpty());
        // currentTab follows the switch even though no ad showed.
        assertEquals(MainActivity.FEED_TAB, main.currentTab);
        assertTrue(loggedEvents().contains("feed_show"));
        assertFalse(main.isFinishing());
    }

    private static List<String> loggedEvents() {
        List<String> names = new ArrayList<>();
        // Each event is a name and Bundle pair; only the names are kept, in logged order, with
        // duplicates included.
        for (Pair<String, Bundle> e : MainActivity.analytics.events) {
            names.add(e.first);
        }
        return names;
    }

    private static boolean hasSnackbar(View view) {
        // A depth-first search from the decor view that returns true at the first SnackbarLayout;
        // a leaf view that is not one gives false.
        if (view instanceof Snackbar.SnackbarLayout) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasSnackbar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
