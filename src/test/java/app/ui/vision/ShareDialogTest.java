/*
 * Checks the settings screen's share entry. With a WhatsApp send activity registered in the shadow
 * package manager, tapping the WhatsApp button in ShareDialog must start a plain-text ACTION_SEND
 * aimed at that package. The text of that intent is the app's share string followed by the store
 * address. The test reaches the settings screen through RateDialogTest.openSettings and ends by
 * closing the dialog through its close icon.
 */
package app.ui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.SettingActivity;

/** "Share Hoo" in the settings: the store link sent through WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Before
    public void setUp() throws Exception {
        // A backend runs for each test, as the settings screen is reached through the launched
        // main activity.
        TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void whatsappGetsTheStoreLink() throws Exception {
        // The intent is registered with the action, package and type the share is expected to use,
        // so the shadow package manager resolves it to a fake WhatsApp activity.
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.whatsapp").setType("text/plain");
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, whatsapp);

        SettingActivity settings = RateDialogTest.openSettings();
        settings.findViewById(R.id.setting_share_hoo).performClick();
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_app_whatsapp).performClick();

        // Taken from the settings activity's shadow, so the share must be started from that
        // activity.
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.whatsapp", started.getPackage());
        assertEquals("text/plain", started.getType());
        String text = started.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the assert message so a failure shows what was sent; only its
        // start and end are fixed, leaving whatever joins them free.
        assertTrue(text, text.startsWith(settings.getString(R.string.share_app_link_text)));
        assertTrue(text, text.endsWith("https://play.google.com/store/apps/details?id=com.ev.hoo"));

        share.findViewById(R.id.share_app_close_icon).performClick();
        assertFalse(share.isShowing());
    }
}
