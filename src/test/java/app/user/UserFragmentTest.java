/*
 * Tests the works grid on the user tab against files placed in FileUtils.hooDirPath. setUp copies
 * a video and writes a small JPEG with time-stamped names. The grid lists them newest first.
 * Tapping the video opens VideoConfirmActivity with its path and position, and tapping the image
 * opens ConfirmActivity, whose confirmed delete removes the file. Passing that activity's result
 * back to the main screen shrinks the grid to the video. The second test shows that a zero-byte
 * image and a file with another name yield no works and that the empty view shows. tearDown clears
 * the folder so no file carries over to the next test.
 */
package app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.ConfirmActivity;
import com.ev.vision.activity.VideoConfirmActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.net.FileUtils;
import backend.BackendServer;

/** My works on the user tab: the app's folder scanned into the grid, opening and deleting a work. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    private File video;
    private File image;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        File dir = new File(FileUtils.hooDirPath);
        // mkdirs returns false when the folder already exists, which is harmless here.
        dir.mkdirs();
        // named as VideoConfirmActivity and FileUtils.createImageFileName name them; the image is newer
        video = new File(dir, "video12_16r9_1700000000000.mp4");
        // Files.copy without REPLACE_EXISTING throws if the target exists, so this relies on
        // tearDown having cleared the folder after the previous test.
        Files.copy(Paths.get("stubs/backend/data/media/feed.mp4"), video.toPath());
        image = new File(dir, "img_1700000005000.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // An 8 by 6 bitmap compressed to JPEG gives a small non-empty image, unlike the
            // zero-byte image in the second test.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // Removes both works and anything a test added, so the next setUp starts from an empty
        // folder.
        FileUtils.clearDirectory(FileUtils.hooDirPath);
    }

    private static UserFragment openWorks(MainActivity main) throws Exception {
        UserFragment works = TestSupport.openUserTab(main).worksFragment;
        // Waits up to 2000 ms for the grid to fill; the result is ignored, so an empty grid is
        // caught by the asserts that follow.
        TestSupport.waitFor(() -> works.recyclerView.getChildCount() > 0, 2000);
        return works;
    }

    private static void tap(UserFragment works, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, which
        // would make the click throw NullPointerException.
        RecyclerView.ViewHolder holder = works.recyclerView.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.user_item_rooter).performClick();
    }

    @Test
    public void worksGridShowsSavedWorksOpensAndDeletesThem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = TestSupport.launchMain();
        UserFragment works = openWorks(main);

        assertEquals(2, works.recyclerView.getChildCount());
        assertEquals(View.GONE, works.emptyView.getVisibility());

        // newest first: the image, then the video
        tap(works, 1);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(VideoConfirmActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The video is opened with its absolute path, a flag marking the user page as the caller,
        // and its grid position, 1.
        assertEquals(video.getAbsolutePath(), opened.intent.getStringExtra("video_local_path_extra"));
        assertTrue(opened.intent.getBooleanExtra("video_page_from_user_key", false));
        assertEquals(1, opened.intent.getIntExtra("video_work_pos_extra", -1));

        tap(works, 0);
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ConfirmActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Built from the captured intent, so the confirm screen runs with the extras the grid gave
        // it.
        ConfirmActivity confirm = Robolectric.buildActivity(ConfirmActivity.class, opened.intent).setup().get();
        confirm.findViewById(R.id.confirm_delete).performClick();
        // The delete button asks for confirmation in a dialog, and its positive button deletes the
        // file and finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(confirm.isFinishing());
        assertFalse(image.exists());

        // The confirm screen's result code and data are passed back to MainActivity by hand, as
        // for a real return, before the test waits for a single remaining item.
        shadowOf(main).receiveResult(opened.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        TestSupport.waitFor(() -> works.recyclerView.getChildCount() == 1, 2000);
        assertEquals(1, works.adapter.getItemCount());
        // The remaining adapter item is the video, identified by its path.
        assertEquals(video.getAbsolutePath(), works.adapter.items.get(0).path);
        assertEquals(1, works.recyclerView.getChildCount());
    }

    @Test
    public void emptyAndUnknownFilesAreNotWorks() throws Exception {
        FileUtils.clearDirectory(FileUtils.hooDirPath);
        File empty = new File(FileUtils.hooDirPath, "img_1700000009000.jpg");
        // createNewFile leaves a zero-byte file with a name in the image pattern.
        empty.createNewFile();
        // A one-byte file whose name follows neither work pattern.
        Files.write(new File(FileUtils.hooDirPath, "share_ig_output.txt").toPath(), new byte[]{1});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserFragment works = openWorks(TestSupport.launchMain());

        assertEquals(0, works.adapter.getItemCount());
        assertEquals(View.VISIBLE, works.emptyView.getVisibility());
        // The scan deletes the zero-byte image rather than listing it.
        assertFalse(empty.exists());
    }
}
