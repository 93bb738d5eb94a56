/*
 * Starts the app the way Android would and checks its first screens, with native graphics so the
 * saved screens render. It reads the launcher intent from the package manager, builds that
 * activity, and advances the main looper until it starts MainActivity. It then builds MainActivity
 * from that intent and checks for three pages with the home page selected. It waits up to ten
 * seconds for the backend's channel tabs and the first channel's templates, prints a summary, and
 * saves the welcome, home, feed and user screens through TestSupport.saveScreen.
 */
package com.ev.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;



import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.channel.tab.ChannelTabFragment;
import app.channel.tab.HomeFragment;
import app.feed.FeedFragment2;
import app.user.UserCenterFragment;
import backend.BackendServer;

/**
 * The app's start as Android runs it: the Application, the launcher activity from the manifest, its
 * redirect to MainActivity, the start-up requests answered by the backend replacement. Saves a PNG
 * of each screen under target/screens. Also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The backend's address is printed so a run shows where the app's requests went.
        System.out.println("backend replacement at " + TestSupport.startBackend());
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Test
    public void launcherOpensMainWithThreeTabsAndHomeTemplates() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ev.hoo");
        assertNotNull(launch);
        // The launcher class comes from the manifest's launcher entry, so the test follows
        // whatever activity is declared there; asSubclass throws if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launcher: " + launcher.getName());
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.saveScreen(welcome, "welcome");

        // 300 ms of looper time lets the launcher's delayed redirect run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("started " + next.getComponent().getClassName());

        // Page 0 is the feed, 1 is home and 2 is the user tab, and home is the page shown at
        // start.
        assertEquals(3, main.pagerAdapter.getCount());
        assertTrue(main.pagerAdapter.getItem(0) instanceof FeedFragment2);
        assertTrue(main.pagerAdapter.getItem(2) instanceof UserCenterFragment);
        HomeFragment home = (HomeFragment) main.pagerAdapter.getItem(1);
        assertEquals(1, main.viewPager.getCurrentItem());

        // Waits until the home pager exists and its first channel has a non-empty adapter; the
        // result is ignored, and the asserts below report which part is missing.
        TestSupport.waitFor(() -> home.pagerAdapter != null && home.pagerAdapter.getCount() > 0
                && ((ChannelTabFragment) home.pagerAdapter.getItem(0)).adapter != null
                && !((ChannelTabFragment) home.pagerAdapter.getItem(0)).adapter.getItems().isEmpty(), 10000);
        // At least two channel tabs must come from the backend.
        assertTrue("channel tabs from the backend", home.pagerAdapter.getCount() >= 2);
        ChannelTabFragment first = (ChannelTabFragment) home.pagerAdapter.getItem(0);
        assertTrue("templates in the first channel", first.adapter.getItems().size() > 0);
        System.out.println("home: " + home.pagerAdapter.getCount() + " channel tabs, "
                + first.adapter.getItems().size() + " templates in " + first.channelTitle);
        TestSupport.saveScreen(main, "home");

        main.viewPager.setCurrentItem(0, false);
        // Fixed pauses, 1500 ms for the feed and 500 ms for the user tab, give each page time to
        // draw before its screen is saved.
        TestSupport.waitFor(() -> false, 1500);
        TestSupport.saveScreen(main, "feed");
        main.viewPager.setCurrentItem(2, false);
        TestSupport.waitFor(() -> false, 500);
        TestSupport.saveScreen(main, "user");
    }
}
