/*
 * Drives the settings screen's rate flow under Robolectric against a backend that each test starts
 * and stops. openSettings walks from the launched main screen to the settings activity. openRate
 * taps the rate entry and takes the newest dialog, and tapStar clicks a star and then advances the
 * main looper so delayed work after the tap runs. The five-star test registers a store activity
 * with the shadow package manager so the store intent resolves, then checks the intent that is
 * started. The feedback test reads the backend's feedback list by reflection and polls until the
 * submitted entry arrives.
 */
package app.ui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.SettingActivity;

/** "Rate us" in the settings: five stars lead to the store, fewer to feedback kept by the backend. */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped after it, so both tests open the settings screen
        // with a backend running.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The settings screen as the user tab's settings button opens it. */
    static SettingActivity openSettings() throws Exception {
        // Package-private so ShareDialogTest reuses the same path to the settings screen.
        MainActivity main = TestSupport.launchMain();
        // Selecting EXIT_TAB first puts that tab's fragment in place, so its settings button can
        // be found on the main activity and clicked.
        main.viewPager.setCurrentItem(MainActivity.EXIT_TAB);
        main.findViewById(R.id.user_fragment_setting).performClick();
        return TestSupport.followStarted(main, SettingActivity.class);
    }

    private static RateDialog openRate() throws Exception {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.setting_rate_us).performClick();
        // The cast throws ClassCastException if the rate entry opened some other dialog, so a
        // wrong dialog stops the test here.
        return (RateDialog) ShadowDialog.getLatestDialog();
    }

    private static void tapStar(RateDialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling the main looper for 600 ms runs work the dialog posted with a delay up to that
        // time, so the next dialog is in place when the caller looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void fiveStarsOpenTheStoreListing() throws Exception {
        // Registering a ResolveInfo for exactly this intent (action, data and package) lets the
        // shadow package manager resolve the store listing to a fake activity.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ev.hoo")).setPackage("com.android.vending");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);

        RateDialog rate = openRate();
        tapStar(rate, R.id.score_start_5);
        // Five stars close the rate dialog, and RateMarketDialog becomes the latest dialog in its
        // place.
        assertFalse(rate.isShowing());
        RateMarketDialog go = (RateMarketDialog) ShadowDialog.getLatestDialog();
        go.findViewById(R.id.score_market_go).performClick();

        // Read from the application's shadow, so the store intent is expected to be started
        // through the application context.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.ev.hoo", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
        assertFalse(go.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fewerStarsSendFeedbackThatTheBackendKeeps() throws Exception {
        RateDialog rate = openRate();
        tapStar(rate, R.id.score_start_3);
        ScoreCommentDialog comment = (ScoreCommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.score_comment_edit_view)).setText("More festival templates");
        ((EditText) comment.findViewById(R.id.score_comment_contact_edit_view)).setText("ann@example.com");
        comment.findViewById(R.id.score_comment_submit).performClick();
        assertFalse(comment.isShowing());

        // BackendServer keeps feedback in a private static field; reflection gives the test the
        // list object itself, which the poll below watches.
        java.lang.reflect.Field field = BackendServer.class.getDeclaredField("feedback");
        field.setAccessible(true);
        List<Map<String, Object>> kept = (List<Map<String, Object>>) field.get(null);
        // The feedback can arrive after the click returns, so the list is polled for up to 5000
        // ms; a false result fails the assert.
        assertTrue(TestSupport.waitFor(() -> !kept.isEmpty(), 5000));
        assertEquals("More festival templates", kept.get(0).get("comment"));
        assertEquals("ann@example.com", kept.get(0).get("contact"));
        // The score is kept as the string "3", matching the third star tapped above.
        assertEquals("3", kept.get(0).get("score"));
    }
}
