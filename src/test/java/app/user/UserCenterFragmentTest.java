/*
 * Tests the user tab's sign-in gate under Robolectric, with one backend for the whole class. When
 * logged out, the likes tab, the avatar and a drag toward the likes page each start LoginActivity
 * and leave the pager on page 1, and pull to refresh is refused on the works page. When logged in,
 * the name shows, the likes page opens directly, refresh is allowed there, and tapping the name
 * starts the profile editor for a result. LoginActivity.currentUser is static state shared by both
 * tests, so each test sets it and the class teardown clears it.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.user.LoginActivity;
import com.ev.vision.user.UserInfoEditActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** The user tab's sign-in gate: what logged-out and logged-in users reach from the header and tabs. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        TestSupport.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        BackendServer.stop();
        // Clearing the static user keeps a signed-in state from reaching test classes that run
        // later in the same process.
        LoginActivity.currentUser = null;
    }

    private static MainActivity launch() throws Exception {
        // Granted before TestSupport.launchMain so the activity starts with the storage permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return TestSupport.launchMain();
    }

    private static void assertStarted(MainActivity main, Class<?> expected) {
        // Consumes the next started intent, so a second call sees the one after it; if nothing was
        // started, the chained call throws NullPointerException.
        assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutLikesAvatarAndDragLeadToLogin() throws Exception {
        LoginActivity.currentUser = null;
        MainActivity main = launch();
        UserCenterFragment user = TestSupport.openUserTab(main);
        assertEquals(View.VISIBLE, user.loginButton.getVisibility());
        assertEquals(View.GONE, user.nameLayout.getVisibility());

        user.likesTab.performClick();
        assertStarted(main, LoginActivity.class);
        // The pager stays on page 1 when logged out; the likes page is item 0, as the logged-in
        // test shows.
        assertEquals(1, user.viewPager.getCurrentItem());

        user.avatarView.performClick();
        assertStarted(main, LoginActivity.class);

        // dragging toward the likes page
        user.onPageScrolled(0, 0.5f, 300);
        // A drag half way from page 0 (offset 0.5) starts the login screen and leaves the pager on
        // page 1.
        assertStarted(main, LoginActivity.class);
        assertEquals(1, user.viewPager.getCurrentItem());
        // settling back on the works page opens nothing
        user.onPageScrolled(1, 0f, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // no pull to refresh on the works page
        assertFalse(user.checkCanDoRefresh(user.refreshLayout, user.worksFragment.recyclerView, null));
    }

    @Test
    public void loggedInUserSeesNameOpensLikesAndProfileEdit() throws Exception {
        TestSupport.storeSignedInUser("3", "Fay");
        MainActivity main = launch();
        UserCenterFragment user = TestSupport.openUserTab(main);
        assertEquals("Fay", user.nameText.getText().toString());
        assertEquals(View.GONE, user.loginButton.getVisibility());

        user.likesTab.performClick();
        // Logged in, the likes tab starts nothing and the pager moves to item 0.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, user.viewPager.getCurrentItem());
        user.onPageScrolled(0, 0.5f, 300);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Logged in, the likes list's RecyclerView allows pull to refresh, unlike the works list
        // in the logged-out test.
        assertTrue(user.checkCanDoRefresh(user.refreshLayout, user.likesFragment.recyclerView, null));

        user.nameLayout.performClick();
        // The name row starts the editor for a result, so it is read from the for-result queue
        // together with its request code.
        ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserInfoEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1001, edit.requestCode);
    }
}
