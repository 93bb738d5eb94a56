/*
 * Tests SettingActivity reached the way a user reaches it: launchMain starts the app through its
 * manifest launcher, and openSettings moves to the settings tab, clicks the settings button and
 * builds the activity from the intent that was started. The backend replacement runs once for the
 * whole class. Before each test, buckets, the AppPrefs singleton and the signed-in user are
 * cleared and the permissions are granted, and the user is cleared again afterwards. Link tests
 * register fake apps whose intent filters match, then read the intents the screen starts from each
 * click.
 */
package com.ev.vision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.user.LoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import app.net.AppConstants;
import app.net.AppPrefs;
import app.net.BucketConfig;
import app.ui.vision.ConfirmDialog;
import app.ui.vision.LanguageDialog;
import app.ui.vision.RateDialog;
import app.ui.vision.ShareDialog;
import backend.BackendServer;

/** Settings, opened from the user tab's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, so all three tests share the same backend instance and its
        // state.
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
    }

    @Before
    public void freshProcess() {
        // Static state is cleared so each test starts the way a new process would, without a
        // bucket config, prefs instance or user from an earlier test.
        BucketConfig.resetBuckets();
        AppPrefs.instance = null;
        LoginActivity.currentUser = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void signOut() {
        // Clears the user that signOutAfterConfirmClearsStoredUser leaves restored, in case an
        // assertion fails before the sign-out happens.
        LoginActivity.currentUser = null;
    }

    /** The user tab's settings button, as the app starts Settings. */
    public static SettingActivity openSettings(MainActivity main) throws Exception {
        // The tab must be current before the click, so that the settings button is laid out in the
        // pager.
        main.viewPager.setCurrentItem(MainActivity.EXIT_TAB);
        main.findViewById(R.id.user_fragment_setting).performClick();
        // followStarted asserts that the recorded start targets SettingActivity, then builds that
        // activity with the same intent.
        SettingActivity settings = TestSupport.followStarted(main, SettingActivity.class);
        // The condition is never true, so this simply idles the main looper for about 200 ms,
        // letting posted work and backend answers arrive; the false result is ignored.
        TestSupport.waitFor(() -> false, 200);
        return settings;
    }

    /** An app on the device that opens these links. */
    private static void install(String pkg, String scheme) {
        // Registers pkg + ".Open" with an ACTION_VIEW filter for the scheme, so VIEW intents for
        // links of that scheme resolve to it.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, pkg + ".Open");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Returns null when the click started nothing, which the WhatsApp case relies on.
     */
    private static Intent clickAndGetStarted(SettingActivity settings, int id) {
        settings.findViewById(id).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void settingsShowVersionLanguageDialogsAndOpenLinks() throws Exception {
        SettingActivity settings = openSettings(TestSupport.launchMain());
        // The version label is the app name, a space and "1.0".
        assertEquals(settings.getString(R.string.app_name) + " 1.0",
                ((TextView) settings.findViewById(R.id.setting_version)).getText().toString());
        assertEquals("English", ((TextView) settings.findViewById(R.id.language_tv)).getText().toString());
        // With no stored user, the sign-out row stays hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.setting_logout).getVisibility());

        // getLatestDialog is read right after each click, so each assertion checks the dialog that
        // click opened.
        settings.findViewById(R.id.setting_share_hoo).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        settings.findViewById(R.id.setting_rate_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);

        // A browser for https links is registered before the three policy rows are clicked, so
        // their VIEW intents have a target.
        install("com.example.browser", "https");
        assertEquals("https://www.sample-site.example/home/website/mobile_privacy_policy",
                clickAndGetStarted(settings, R.id.setting_privacy).getDataString());
        assertEquals("https://www.sample-site.example/home/website/mobile_terms_of_service",
                clickAndGetStarted(settings, R.id.setting_terms).getDataString());
        assertEquals("https://www.sample-site.example/home/website/mobile_copyright_policy",
                clickAndGetStarted(settings, R.id.setting_copyright).getDataString());

        // Instagram not installed: the browser opens the group; WhatsApp not installed: a hint
        Intent group = clickAndGetStarted(settings, R.id.setting_group);
        assertEquals(AppConstants.instagramUrl, group.getDataString());
        // Without the Instagram package the group link goes out with no package set, so any app
        // that handles https links can take it.
        assertNull(group.getPackage());
        // Without the WhatsApp package nothing is started and a "not installed" toast is shown
        // instead.
        assertNull(clickAndGetStarted(settings, R.id.setting_whatsapp_group));
        assertEquals(settings.getString(R.string.share_app_no_installed_tips), ShadowToast.getTextOfLatestToast());

        install("com.instagram.android", "https");
        assertEquals("com.instagram.android", clickAndGetStarted(settings, R.id.setting_group).getPackage());
        // Only the w4b package is registered here, and that is enough for the WhatsApp button to
        // aim its intent at it.
        install("com.whatsapp.w4b", "https");
        Intent whatsapp = clickAndGetStarted(settings, R.id.setting_whatsapp_group);
        assertEquals("com.whatsapp.w4b", whatsapp.getPackage());
        assertEquals(AppConstants.whatsappUrl, whatsapp.getDataString());
    }

    @Test
    public void languageChangeSavesItAndRestartsMain() throws Exception {
        SettingActivity settings = openSettings(TestSupport.launchMain());
        settings.findViewById(R.id.setting_language).performClick();
        LanguageDialog dialog = (LanguageDialog) ShadowDialog.getLatestDialog();
        // Picks the Hindi row first, then presses the dialog's confirm control.
        dialog.findViewById(R.id.language_hidi_layout).performClick();
        dialog.findViewById(R.id.selected_language).performClick();

        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared exactly, so MainActivity must be restarted with NEW_TASK and
        // CLEAR_TASK and with no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The fallback is 1, so this passes only if the choice was actually written as 2.
        assertEquals(2, AppPrefs.getInstance(settings).prefs.getInt("save_language", 1));
        assertEquals("हिन्दी", settings.getLanguageName());
    }

    @Test
    public void signOutAfterConfirmClearsStoredUser() throws Exception {
        // Stores user 77 under "user_info" before launch, so the app's start restores it into
        // LoginActivity.currentUser.
        TestSupport.storeSignedInUser("77", null);
        SettingActivity settings = openSettings(TestSupport.launchMain());
        assertEquals("77", LoginActivity.currentUser.userId);
        View logout = settings.findViewById(R.id.setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        // the button that reads "Cancel" keeps the user
        logout.performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.user_login_confirm), confirm.messageView.getText().toString());
        // Buttons are found by their text rather than by positive or negative, so the test holds
        // whichever side carries each label.
        buttonReading(confirm, R.string.cancel).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("77", LoginActivity.currentUser.userId);

        // the one that reads "Confirm" signs out
        logout.performClick();
        confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        buttonReading(confirm, R.string.confirm).performClick();
        assertNull(LoginActivity.currentUser);
        assertEquals(View.GONE, logout.getVisibility());
        // Signing out must empty the whole LocalModelCache file, not only drop the "user_info"
        // entry.
        SharedPreferences stored = settings.getSharedPreferences("LocalModelCache", Context.MODE_PRIVATE);
        assertTrue(stored.getAll().isEmpty());
    }

    /**
     * Compares the string resource with each button's text and returns the first match; it throws
     * AssertionError when neither button matches.
     */
    private static TextView buttonReading(ConfirmDialog dialog, int text) {
        String word = dialog.getContext().getString(text);
        for (TextView button : new TextView[] {dialog.positiveButton, dialog.negativeButton}) {
            if (word.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button reads " + word);
    }
}
