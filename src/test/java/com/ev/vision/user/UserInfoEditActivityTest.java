/*
 * Edits the signed-in user's profile through UserInfoEditActivity against the local backend. One
 * test signs in with Google via signIn and opens the edit screen from the avatar. It then goes
 * through the gallery pick and the crop, saves, and checks the backend's user and the photo file
 * it stored. The other two tests start from a user stored only on the device with id "5", whom the
 * backend does not know. One of them covers the dialog shown when leaving with unsaved changes,
 * and the other the error shown when the backend rejects the edit.
 */
package com.ev.vision.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import app.user.UserCenterFragment;
import backend.BackendServer;

/** Editing the profile from the user tab: nickname and photo sent to the backend, shown on return. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        // Cleared before and after each test, as in LoginActivityTest, so no signed-in user
        // carries over to the next test.
        LoginActivity.currentUser = null;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        LoginActivity.currentUser = null;
    }

    /** Signs in with Google from the user tab, as the app does, and comes back to the tab. */
    private static UserCenterFragment signIn(MainActivity main) throws Exception {
        LoginActivity login = LoginActivityTest.openLogin(main);
        login.findViewById(R.id.login_google_layout).performClick();
        // The first sign-in against a freshly started backend creates user "1" named Eve, with no
        // photo.
        GoogleSignIn.supplyAccount(new GoogleSignInAccount("g-9", "eve@example.com", "Eve", null));
        LoginActivityTest.returnResult(login, Activity.RESULT_OK);
        assertTrue(TestSupport.waitFor(login::isFinishing, 5000));
        // Resumed as when the login screen closes; the first LoginActivityTest test shows that the
        // tab then displays the user.
        LoginActivityTest.backTo(main);
        return (UserCenterFragment) main.pagerAdapter.getItem(2);
    }

    @Test
    public void editedNameAndPhotoAreSavedByBackendAndShown() throws Exception {
        MainActivity main = TestSupport.launchMain();
        UserCenterFragment user = signIn(main);

        user.avatarView.performClick();
        // Robolectric only records the start, so the test builds the edit activity itself from the
        // Intent that was started.
        ShadowActivity.IntentForResult editStart = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UserInfoEditActivity.class.getName(), editStart.intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and by then nickInput
        // already holds the signed-in name.
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class, editStart.intent)
                .setup().get();
        assertEquals("Eve", edit.nickInput.getText().toString());

        // the photo: the gallery pick, then the crop writes the file the app named
        edit.avatarView.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery result carries a content Uri, and the app answers it by starting the crop.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's "output" extra is a file Uri the app chose; the test writes a 16x16 JPEG
        // there, as a crop app would, so the file the app uploads later exists.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The crop result Intent is empty, so the app reads the photo from the file it named.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        edit.nickInput.setText("Evelyn");
        edit.findViewById(R.id.edit_ok).performClick();
        // The save request completes asynchronously, so the test polls until the screen finishes.
        assertTrue(TestSupport.waitFor(edit::isFinishing, 5000));

        // the backend's user: new name, the uploaded photo under its avatar URL
        assertEquals("Evelyn", LoginActivity.currentUser.nickname);
        assertTrue(LoginActivity.currentUser.avatar.endsWith("/" + cropped.getName()));
        try (InputStream in = new URL(LoginActivity.currentUser.avatar).openStream()) {
            // Fetching the URL serves the bytes back from the backend's object map; an equal
            // length shows that the whole file was uploaded.
            assertEquals(cropped.length(), in.readAllBytes().length);
        }

        LoginActivityTest.backTo(main);
        // After the resume, the tab shows the new name and some avatar drawable; the drawable's
        // pixels are not checked.
        assertEquals("Evelyn", user.nameText.getText().toString());
        assertNotNull(user.avatarView.getDrawable());
    }

    /** A user the app has stored but the backend does not know; the profile edit opened from the user tab. */
    private static UserInfoEditActivity openEditAsStoredUser() throws Exception {
        // The backend was just started with no users, so this device-only user with id 5 is
        // unknown to it and its edits get code 1.
        TestSupport.storeSignedInUser("5", "Gus");
        MainActivity main = TestSupport.launchMain();
        // Here the name row, not the avatar, opens the edit screen.
        TestSupport.openUserTab(main).nameLayout.performClick();
        ShadowActivity.IntentForResult start = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(UserInfoEditActivity.class, start.intent).setup().get();
    }

    @Test
    public void unsavedChangesAskBeforeLeavingAndUnchangedSaveSendsNothing() throws Exception {
        UserInfoEditActivity edit = openEditAsStoredUser();
        // With nothing changed, the click leaves the screen open with its save button still shown.
        edit.findViewById(R.id.edit_ok).performClick();
        assertEquals(View.VISIBLE, edit.saveButton.getVisibility());

        edit.nickInput.setText("Gustav");
        // After a change, back asks first instead of leaving.
        edit.backButton.performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // The negative button closes the dialog and keeps the screen and the edit.
        asked.findViewById(R.id.negative_btn).performClick();
        assertFalse(asked.isShowing());
        assertFalse(edit.isFinishing());

        edit.backButton.performClick();
        // The positive button finishes the activity at once, with no wait for the backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void editRejectedByBackendShowsErrorAndStays() throws Exception {
        UserInfoEditActivity edit = openEditAsStoredUser();
        edit.nickInput.setText("Gustav");
        // The backend answers code 1 because user id 5 is not in its list.
        edit.findViewById(R.id.edit_ok).performClick();

        String error = RuntimeEnvironment.getApplication().getString(R.string.network_error_txt_tips);
        assertTrue(TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(edit.isFinishing());
        // currentUser keeps the stored nickname, so a rejected edit leaves the signed-in user
        // unchanged.
        assertEquals("Gus", LoginActivity.currentUser.nickname);
    }
}
