/*
 * Drives sign-in end to end under Robolectric against a local backend that is started before each
 * test and stopped after it. Each test launches MainActivity and opens LoginActivity from the user
 * tab with openLogin, then clicks a provider. It gives the provider's account through GoogleSignIn
 * or LoginManager.supplyAccount and hands the provider screen's result back with returnResult.
 * Success is read from the static LoginActivity.currentUser, from the user_info entry in shared
 * preferences, and from the user tab after backTo. Failure is read from the latest toast, the
 * hidden spinner and the login screen staying open. UserInfoEditActivityTest reuses openLogin,
 * returnResult and backTo.
 */
package com.ev.vision.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.user.UserCenterFragment;
import backend.BackendServer;

/** Signing in from the user tab: Google and Facebook through the backend, the stored user, cancelling. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        // The asserted id "1" needs a backend that holds no users; BackendServer.start clears its
        // user list, and a new user's id is users.size() + 1.
        TestSupport.startBackend();
        // currentUser is static, so it outlives both activities and tests; clearing it here and in
        // tearDown keeps one test's signed-in user out of the next.
        LoginActivity.currentUser = null;
    }

    @After
    public void tearDown() {
        // stop does nothing when the server is already stopped, as it is after
        // googleSignInWithBackendDownShowsErrorAndStays.
        BackendServer.stop();
        LoginActivity.currentUser = null;
    }

    /** The user tab's login button opens LoginActivity as the app starts it. */
    static LoginActivity openLogin(MainActivity main) {
        UserCenterFragment user = TestSupport.openUserTab(main);
        // A visible login button is the signed-out state, so this also catches a user left signed
        // in from earlier.
        assertEquals(View.VISIBLE, user.loginButton.getVisibility());
        user.loginButton.performClick();
        return TestSupport.followStarted(main, LoginActivity.class);
    }

    /** Hands the result of the activity the login screen last started for a result back to it. */
    static void returnResult(LoginActivity login, int resultCode) {
        // Takes the next queued start-for-result, so each call needs its own start; null means the
        // click started no provider screen.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertNotNull(started);
        // The result Intent is empty, so the successful tests call supplyAccount for the account
        // before this call.
        shadowOf(login).receiveResult(started.intent, resultCode, new Intent());
    }

    /** The activity paused and resumed, as when a screen it started closes. */
    static void backTo(Activity activity) {
        // performPause and performResume are not public, so they are called by reflection; the
        // boolean and String parameters must match the declared signature, or the lookup fails.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    private static String storedUser() {
        // getString gives "" when user_info is absent, so isEmpty() means that no user was stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LocalModelCache", Context.MODE_PRIVATE)
                .getString("user_info", "");
    }

    @Test
    public void googleSignInLogsInThroughBackendAndStoresUser() throws Exception {
        MainActivity main = TestSupport.launchMain();
        LoginActivity login = openLogin(main);

        // The click starts the Google sign-in screen for a result, which returnResult then
        // answers.
        login.findViewById(R.id.login_google_layout).performClick();
        GoogleSignIn.supplyAccount(new GoogleSignInAccount("g-42", "ann@example.com", "Ann",
                Uri.parse("http://127.0.0.1/ann.png")));
        returnResult(login, Activity.RESULT_OK);

        // The backend call finishes asynchronously, so the test polls for up to 5000 ms until the
        // activity finishes.
        assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
        // the backend's user: its own id, the Google name
        assertEquals("1", LoginActivity.currentUser.userId);
        assertEquals("Ann", LoginActivity.currentUser.nickname);
        assertFalse(storedUser().isEmpty());

        // the user tab shows the name when it is seen again
        backTo(main);
        // Index 2 of the pager adapter is the user tab.
        UserCenterFragment user = (UserCenterFragment) main.pagerAdapter.getItem(2);
        assertEquals("Ann", user.nameText.getText().toString());
        // GONE once a user is signed in, the reverse of the check in openLogin.
        assertEquals(View.GONE, user.loginButton.getVisibility());
    }

    @Test
    public void facebookSignInReadsProfileAndLogsInThroughBackend() throws Exception {
        MainActivity main = TestSupport.launchMain();
        LoginActivity login = openLogin(main);

        login.findViewById(R.id.login_facebook_layout).performClick();
        // The avatar URL sits nested under picture.data.url; the avatar assertion shows that the
        // app reads it from there and that the backend keeps it unchanged for a new user.
        LoginManager.supplyAccount(new JSONObject("{\"id\":\"fb-7\",\"name\":\"Bo\",\"email\":\"bo@example.com\","
                + "\"picture\":{\"data\":{\"url\":\"http://127.0.0.1/bo.png\"}},\"locale\":\"en_US\"}"));
        returnResult(login, Activity.RESULT_OK);

        assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
        assertEquals("1", LoginActivity.currentUser.userId);
        assertEquals("Bo", LoginActivity.currentUser.nickname);
        assertEquals("http://127.0.0.1/bo.png", LoginActivity.currentUser.avatar);
        assertFalse(storedUser().isEmpty());
    }

    @Test
    public void cancelledGoogleSignInShowsErrorAndKeepsLoggedOut() throws Exception {
        LoginActivity login = openLogin(TestSupport.launchMain());
        login.findViewById(R.id.login_google_layout).performClick();
        // With RESULT_CANCELED no account is given, and the app reports it with the network error
        // text.
        returnResult(login, Activity.RESULT_CANCELED);

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_txt_tips),
                ShadowToast.getTextOfLatestToast());
        // The spinner is hidden and the screen stays open, so the user can choose a provider
        // again.
        assertEquals(View.GONE, login.spinLayout.getVisibility());
        assertFalse(login.isFinishing());
        assertNull(LoginActivity.currentUser);
        assertTrue(storedUser().isEmpty());
    }

    @Test
    public void cancelledFacebookSignInKeepsLoggedOut() throws Exception {
        LoginActivity login = openLogin(TestSupport.launchMain());
        login.findViewById(R.id.login_facebook_layout).performClick();
        returnResult(login, Activity.RESULT_CANCELED);
        // The condition never holds, so this only waits 200 ms for any delayed work; its false
        // result is ignored.
        TestSupport.waitFor(() -> false, 200);

        // Unlike the Google case, no toast is asserted here.
        assertEquals(View.GONE, login.spinLayout.getVisibility());
        assertFalse(login.isFinishing());
        assertNull(LoginActivity.currentUser);
    }

    @Test
    public void googleSignInWithBackendDownShowsErrorAndStays() throws Exception {
        LoginActivity login = openLogin(TestSupport.launchMain());
        // Stopped only after the login screen opened, so the only thing that fails is the backend
        // request that follows sign-in.
        BackendServer.stop();
        login.findViewById(R.id.login_google_layout).performClick();
        GoogleSignIn.supplyAccount(new GoogleSignInAccount("g-2", "di@example.com", "Di", null));
        returnResult(login, Activity.RESULT_OK);

        String error = RuntimeEnvironment.getApplication().getString(R.string.network_error_txt_tips);
        // The toast appears after the failed request, so the test polls for it instead of reading
        // it at once.
        assertTrue(TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.GONE, login.spinLayout.getVisibility());
        assertFalse(login.isFinishing());
    }
}
