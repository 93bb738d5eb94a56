/*
 * Checks the hidden debug page. A tap sequence on the Settings title and logo followed by volume
 * up must start DebugEggActivity. On confirm its switches are saved as boolean preferences, the
 * process is killed, and the switches take effect at the next MainActivity start. Before each test
 * the buckets, DebugEggTrigger's static instance, the signed-in user and the recorded process
 * kills are cleared, so each test counts taps from zero and sees only its own kill. The second
 * test shows that an incomplete sequence, and volume up after the page has closed, start nothing.
 */
package com.ev.vision.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.SettingActivity;
import com.ev.vision.activity.SettingActivityTest;
import com.ev.vision.user.LoginActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import app.config.DebugEggTrigger;
import app.net.BucketConfig;
import app.user.model.UserInfo;
import app.util.AppUtil;
import backend.BackendServer;

/** The hidden debug page: its tap sequence in Settings, volume up, and its switches. */
@RunWith(RobolectricTestRunner.class)
public class DebugEggActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    /** A fresh process: no trigger made yet, no debug switch read. */
    @Before
    public void freshProcess() {
        BucketConfig.resetBuckets();
        // Dropping the static trigger discards tap counts left over from an earlier test.
        DebugEggTrigger.instance = null;
        LoginActivity.currentUser = null;
        // Without this, wasKilled could still report a kill recorded by an earlier test.
        ShadowProcess.clearKilledProcesses();
    }

    /** Five quick taps on the title, three on the logo, then volume up. */
    private static Intent tapSequenceAndVolumeUp(SettingActivity settings, MainActivity main) {
        // Five title taps then three logo taps; the second test shows four title taps are not
        // enough.
        for (int i = 0; i < 5; i++) {
            settings.findViewById(R.id.settting_top_view_tv).performClick();
        }
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.setting_logo).performClick();
        }
        // A single ACTION_DOWN of volume up completes the sequence; no key-up is sent.
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        return debugPageStarted(main);
    }

    /** The debug page start, if any, among what the app started since the last look. */
    private static Intent debugPageStarted(MainActivity main) {
        // Drains every pending start and returns the first DebugEggActivity one; other intents are
        // consumed, so a later call sees only newer starts.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(DebugEggActivity.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void tapSequenceOpensDebugPageWhoseSwitchesApplyAtNextStart() throws Exception {
        UserInfo user = new UserInfo();
        user.userId = "77";
        // A signed-in user gives the page an id to show in its user field.
        LoginActivity.currentUser = user;
        MainActivity main = TestSupport.launchMain();
        SettingActivity settings = SettingActivityTest.openSettings(main);
        Intent open = tapSequenceAndVolumeUp(settings, main);
        ActivityController<DebugEggActivity> controller = Robolectric.buildActivity(DebugEggActivity.class, open).setup();
        DebugEggActivity debug = controller.get();
        assertEquals("77", ((TextView) debug.findViewById(R.id.user_id_tv)).getText().toString());
        // The India push topic is the default choice when the page opens.
        assertTrue(debug.pushIndiaCheck.isChecked());

        // Tapping China unchecks India, so the two act as a single choice.
        debug.findViewById(R.id.debug_push_china_ll).performClick();
        debug.findViewById(R.id.debug_gif_yes_ll).performClick();
        debug.findViewById(R.id.debug_info_show_ll).performClick();
        assertTrue(debug.pushChinaCheck.isChecked());
        assertFalse(debug.pushIndiaCheck.isChecked());
        // Confirm saves the switches and kills the process so they take effect on the next start.
        debug.findViewById(R.id.debug_confirm_btn).performClick();

        assertTrue("the app restarts", ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(AppUtil.getBooleanPref("debug_push_topic"));
        assertTrue(AppUtil.getBooleanPref("debug_gif_show"));
        assertTrue(AppUtil.getBooleanPref("debug_show_info"));
        // The UI style switch was never tapped, so it stays off.
        assertFalse(AppUtil.getBooleanPref("debug_ui_style"));

        // the next start subscribes to the China topic and shows GIFs
        FirebaseMessaging.getInstance().topics.clear();
        // Buckets are reset so isGifEnabled is recomputed from the saved switch, as it would be in
        // a new process.
        BucketConfig.resetBuckets();
        Robolectric.buildActivity(MainActivity.class, new Intent(main, MainActivity.class)).setup();
        assertTrue(FirebaseMessaging.getInstance().topics.contains("hooah_new_china"));
        assertTrue(BucketConfig.isGifEnabled());
    }

    @Test
    public void volumeUpWithoutFullSequenceOrAfterLeavingDebugPageOpensNothing() throws Exception {
        MainActivity main = TestSupport.launchMain();
        SettingActivity settings = SettingActivityTest.openSettings(main);
        // logo taps before any title tap do not count
        settings.findViewById(R.id.setting_logo).performClick();
        for (int i = 0; i < 4; i++) {
            settings.findViewById(R.id.settting_top_view_tv).performClick();
        }
        for (int i = 0; i < 3; i++) {
            settings.findViewById(R.id.setting_logo).performClick();
        }
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // After the stray logo tap only four title taps follow, one short of the sequence, so
        // nothing opens.
        assertNull(debugPageStarted(main));

        // the full sequence opens it; once it is closed, volume up alone does not reopen it
        Intent open = tapSequenceAndVolumeUp(settings, main);
        // destroy closes the page; afterwards volume up on its own must not reopen it.
        Robolectric.buildActivity(DebugEggActivity.class, open).setup().destroy();
        settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertNull(debugPageStarted(main));
    }
}
