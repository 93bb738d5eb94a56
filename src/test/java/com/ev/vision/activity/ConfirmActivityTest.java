/*
 * Drives ConfirmActivity as the viewer of a saved jpg work, opened with the extras the user page
 * gives. setUp writes a small red JPEG into the app's output folder and builds the viewer with
 * that path and list position 2. One test registers a share target for images and checks that the
 * share click sends the photo's file URI to that package. The other confirms deletion through the
 * dialog and checks that the file is gone and that the position is handed back in the result.
 */
package com.ev.vision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.FileUtils;
import app.ui.vision.WorksDeleteDialog;
import com.ev.hoo.R;

/** The photo work viewer as the user page's WorkClickListener opens a jpg. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmActivityTest {

    /**
     * JUnit makes a new instance for each test, so these fields are filled again by setUp every
     * time.
     */
    Application app;
    File photo;
    ConfirmActivity viewer;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The storage permission is granted before the activity is built, so any check made during
        // its setup already sees it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Reuses the helper from VideoConfirmActivityTest, which makes the parent folders and
        // writes a 64x64 red JPEG at this path.
        photo = VideoConfirmActivityTest.photo(new File(FileUtils.hooDirPath, "IMG_1.jpg"));
        Intent intent = new Intent(app, ConfirmActivity.class);
        // The flag marks the viewer as opened from the user page, and the position is the value
        // the delete test expects back.
        intent.putExtra("video_page_from_user_key", true);
        intent.putExtra("video_local_path_extra", photo.getAbsolutePath());
        intent.putExtra("video_work_pos_extra", 2);
        viewer = Robolectric.buildActivity(ConfirmActivity.class, intent).setup().get();
    }

    @Test
    public void photoGoesToWhatsApp() throws Exception {
        ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);

        viewer.findViewById(R.id.share_whats_app).performClick();
        // getNextStartedActivity removes the recorded intent it returns, so each call reads a
        // start only once.
        Intent sent = shadowOf(viewer).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        // The photo goes out as a file: URI in EXTRA_STREAM, the same Uri.fromFile form built
        // here.
        assertEquals(Uri.fromFile(photo), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesThePhotoAndReturnsItsPosition() {
        // The delete button only opens a WorksDeleteDialog; nothing is removed until its positive
        // button is clicked.
        viewer.findViewById(R.id.confirm_delete).performClick();
        ((WorksDeleteDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        assertFalse(photo.exists());
        // The viewer must finish with result code 999 and with the position it was given (2) in
        // the result intent.
        assertEquals(999, shadowOf(viewer).getResultCode());
        assertEquals(2, shadowOf(viewer).getResultIntent().getIntExtra("video_work_pos_extra", -1));
        assertTrue(viewer.isFinishing());
    }
}
