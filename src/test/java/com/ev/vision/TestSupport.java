package com.ev.vision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.net.AppConstants;
import app.net.BucketConfig;
import app.user.UserCenterFragment;
import app.user.model.UserInfo;
import app.util.AppUtil;
import backend.BackendServer;
import com.ev.vision.activity.WelcomeActivity;

/** What the app's tests share: the backend replacement, the app's start, waiting, screenshots. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend replacement on a free port (fresh state) and points the app at it. */
    public static String startBackend() throws Exception {
        // Port 0 lets the server pick a free port. The returned base URL is stored before any
        // activity starts, so requests built from apiBaseUrl reach this server.
        AppConstants.apiBaseUrl = BackendServer.start(0, Paths.get("stubs/backend/data"));
        return AppConstants.apiBaseUrl;
    }

    /** What a new process starts with: no buckets, no sticky events, no user info from an earlier start. */
    public static void freshProcess() {
        // Statics outlive a single Robolectric test in the same JVM, so each one a real process
        // would start empty is cleared by hand.
        BucketConfig.resetBuckets();
        EventBus.getDefault().removeAllStickyEvents();
        WelcomeActivity.userInfo = null;
    }

    /** A signed-in user as the login screen stores it (LocalModelCache "user_info"), restored by the app's start. */
    public static void storeSignedInUser(String userId, String nickname) {
        UserInfo user = new UserInfo();
        user.userId = userId;
        user.nickname = nickname;
        // The key "user_info" must match the one the app's start reads, or launchMain finds no
        // user.
        AppUtil.saveObjectToPrefs(RuntimeEnvironment.getApplication(), user, "user_info");
    }

    /** Switches MainActivity to the user tab and returns its fragment. */
    public static UserCenterFragment openUserTab(MainActivity main) {
        main.viewPager.setCurrentItem(2);
        return (UserCenterFragment) main.pagerAdapter.getItem(2);
    }

    /** Runs the main looper until the condition holds, letting network and worker threads answer. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        // Returns false on timeout instead of throwing, so callers either assert the result or
        // ignore it to just let time pass.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives network and worker threads time to post their answers to the
            // main looper.
            Thread.sleep(20);
        }
        // One more idle after the loop, so work posted during the last sleep runs before the final
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The launcher activity from the manifest, its redirect, then MainActivity as the app starts it. */
    public static MainActivity launchMain() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ev.hoo");
        // The class comes from the manifest's launcher entry, so the test follows whatever the
        // manifest declares. A missing launcher intent fails here with a NullPointerException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        // Advances the paused looper 300 ms, so posts the launcher delays by up to that long run
        // before its redirect is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Starts the activity that the given activity last started, with the intent it gave. */
    public static <T extends Activity> T followStarted(Activity from, Class<T> expected) {
        // Consumes the recorded start; a second call returns the next one, or null if nothing else
        // was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Measures and lays out the whole window at 1080x1920, draws it and writes a PNG under
     * target/screens. A file with the same name is overwritten.
     */
    public static File saveScreen(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen " + name + " -> " + out.getPath());
        return out;
    }
}
