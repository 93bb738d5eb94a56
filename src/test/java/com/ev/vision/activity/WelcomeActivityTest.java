/*
 * Checks WelcomeActivity as the launch entry. A push id added to the package's launch intent must
 * be forwarded to MainActivity with is_from_push set. MainActivity must then open the template
 * preview, or switch to the feed tab with that item first. One backend serves the whole class, and
 * freshProcess plus clearing the static currentUser give each test a clean start. The last two
 * tests cover restoring the stored user from SharedPreferences at start, once with a readable user
 * and once with an unreadable one.
 */
package com.ev.vision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.user.LoginActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.feed.FeedFragment2;
import app.model.MaterialInfo;
import backend.BackendServer;

/** The launcher screen: routing of push extras to MainActivity and the signed-in user restored. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Before
    public void freshProcess() {
        TestSupport.freshProcess();
        LoginActivity.currentUser = null;
    }

    /** The launcher intent as a notification tray or the launcher hands it over, with push extras. */
    private static Intent launchWith(String key, String value) {
        // getLaunchIntentForPackage resolves the launcher activity declared for the package; it
        // returns null if none is declared, and putExtra would then throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.ev.hoo");
        launch.putExtra(key, value);
        return launch;
    }

    private static Intent startedByWelcome(Intent launch) {
        // Only create runs at first, so a finish inside onCreate can be seen before deciding
        // whether to continue the lifecycle.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class, launch).create();
        Activity welcome = controller.get();
        // as Android does: an activity that finishes in onCreate is not resumed
        if (!welcome.isFinishing()) {
            controller.start().resume();
        }
        // Advancing the main looper by 300 ms lets anything WelcomeActivity posted with a short
        // delay run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Whatever WelcomeActivity does, its first start must be MainActivity.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The next activity of this class that the given one starts (skipping the permission request). */
    private static Intent waitForStarted(Activity from, Class<?> expected) throws InterruptedException {
        // A one-element array lets the lambda hand the match back, since locals captured by a
        // lambda must be effectively final.
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() -> {
            // Every poll drains the pending starts; intents of other classes, such as the
            // permission request, are consumed and dropped.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 5000);
        // Null if no matching start appeared within 5000 ms; callers assert on it.
        return found[0];
    }

    @Test
    public void templatePushOpensTemplatePreviewThroughMain() throws Exception {
        Intent next = startedByWelcome(launchWith("template_id", "102"));
        assertTrue(next.getBooleanExtra("is_from_push", false));
        assertEquals("102", next.getStringExtra("template_id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // not cached yet: MainActivity loads the template from the backend, then opens its preview
        Intent preview = waitForStarted(main, VideoPreviewActivity.class);
        assertNotNull(preview);
        assertEquals("102", ((MaterialInfo) preview.getSerializableExtra("template_extra")).id);
    }

    @Test
    public void feedPushShowsFeedItemOnFeedTab() throws Exception {
        Intent next = startedByWelcome(launchWith("feed_id", "1003"));
        assertTrue(next.getBooleanExtra("is_from_push", false));
        assertEquals("1003", next.getStringExtra("feed_id"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The fragment behind the feed tab, whose list must begin with the pushed item.
        FeedFragment2 feed = (FeedFragment2) main.pagerAdapter.getItem(MainActivity.FEED_TAB);
        // Passes once the pager shows the feed tab and the list begins with item 1003, polling for
        // up to 10000 ms.
        assertTrue(TestSupport.waitFor(() -> main.viewPager.getCurrentItem() == MainActivity.FEED_TAB
                && !feed.feedList.isEmpty() && "1003".equals(feed.feedList.get(0).id), 10000));
    }

    @Test
    public void storedUserIsRestoredAtStart() throws Exception {
        // A signed-in user is written where the app stores it, so the start has something to
        // restore.
        TestSupport.storeSignedInUser("77", "Ann");

        TestSupport.launchMain();
        assertNotNull(LoginActivity.currentUser);
        assertEquals("77", LoginActivity.currentUser.userId);
        assertEquals("Ann", LoginActivity.currentUser.nickname);
    }

    @Test
    public void unreadableStoredUserLeavesNoUser() throws Exception {
        // The user_info value cannot be restored as a user, so the start must leave currentUser
        // null without failing; commit writes synchronously, so the value is in place before
        // launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("LocalModelCache", Context.MODE_PRIVATE)
                .edit().putString("user_info", "bm90IGEgdXNlcg==").commit();
        TestSupport.launchMain();
        assertNull(LoginActivity.currentUser);
    }
}
