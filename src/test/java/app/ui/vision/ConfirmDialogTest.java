package app.ui.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.user.UserCenterFragment;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.SettingActivity;
import com.ev.vision.user.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** The confirm dialog as the settings' logout uses it: cancel keeps the user, confirm signs out. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        LoginActivity.currentUser = null;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginActivity.currentUser = null;
    }

    /** Signs in with Google from the user tab, as the app does. */
    static MainActivity signedIn() throws Exception {
        MainActivity main = TestSupport.launchMain();
        main.viewPager.setCurrentItem(MainActivity.EXIT_TAB);
        ((UserCenterFragment) main.pagerAdapter.getItem(MainActivity.EXIT_TAB)).loginButton.performClick();
        LoginActivity login = TestSupport.followStarted(main, LoginActivity.class);
        login.findViewById(R.id.login_google_layout).performClick();
        GoogleSignIn.supplyAccount(new GoogleSignInAccount("g-9", "dee@example.com", "Dee", null));
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
        assertNotNull(LoginActivity.currentUser);
        return main;
    }

    @Test
    public void logoutAsksFirstAndConfirmSignsOut() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.user_fragment_setting).performClick();
        SettingActivity settings = TestSupport.followStarted(main, SettingActivity.class);
        View logout = settings.findViewById(R.id.setting_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.user_login_confirm), dialog.messageView.getText().toString());
        dialog.negativeButton.performClick();
        assertFalse(dialog.isShowing());
        assertNotNull(LoginActivity.currentUser);

        logout.performClick();
        dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.positiveButton.performClick();
        assertFalse(dialog.isShowing());
        assertNull(LoginActivity.currentUser);
        assertEquals(View.GONE, logout.getVisibility());
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("LocalModelCache", Context.MODE_PRIVATE)
                .getString("user_info", ""));
    }
}
