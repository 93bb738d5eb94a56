/*
 * Opens VideoNewPreviewActivity for template 101 by tapping it in the home grid, saves its sample
 * video through the share sheet's download button, then presses start. Robolectric records service
 * starts but does not run them, so runDownloads runs the DownloadService before the test polls for
 * the saved file. The start button is checked for the dark picture selector, started for a result
 * and carrying the template id and its quotes.
 */
package com.ev.vision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.Fragment;

import app.net.FileUtils;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.picture_dark.PictureSelectorActivity_dark;

/** The real-time template's preview: save its sample video, start making. */
@RunWith(RobolectricTestRunner.class)
public class VideoNewPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        // Per-test backend, so template 101 and its media come from a fresh instance.
        TestSupport.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void sampleVideoIsSavedToTheCameraFolderThenStartOpensTheDarkSelector() throws Exception {
        // The saved path below is made by plain concatenation with cameraDir, so the folder has to
        // exist before the download writes there.
        new File(FileUtils.cameraDir).mkdirs(); // the device's camera folder
        VideoNewPreviewActivity preview = TemplateFlows.openFromHome("101", VideoNewPreviewActivity.class);
        preview.findViewById(R.id.video_preview_share).performClick();
        // The share sheet is a fragment added under the tag "share"; the test waits up to 2 s for
        // it before using its view.
        TestSupport.waitFor(() -> preview.getSupportFragmentManager().findFragmentByTag("share") != null, 2000);
        Fragment share = preview.getSupportFragmentManager().findFragmentByTag("share");
        share.getView().findViewById(R.id.share_ll_download).performClick();

        // Without this call the recorded DownloadService start would never run, and the file would
        // never appear.
        TemplateFlows.runDownloads();
        File saved = new File(FileUtils.cameraDir + "hoo_101.mp4");
        assertTrue("sample saved", TestSupport.waitFor(() -> saved.length() > 0, 15000));
        // The saved copy must match the backend's sample file byte count exactly, not just be
        // non-empty.
        assertEquals(new File("stubs/backend/data/media/feed.mp4").length(), saved.length());
        assertEquals(preview.getString(R.string.feed_video_save_tips), ShadowToast.getTextOfLatestToast());

        preview.findViewById(R.id.view_preview_start_btn).performClick();
        // The selector is started for a result, so the started-for-result record is read, not a
        // plain start.
        Intent selector = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(PictureSelectorActivity_dark.class.getName(), selector.getComponent().getClassName());
        assertEquals("101", selector.getStringExtra("id_extra"));
        // The quotes from the template extra must reach the selector unchanged, compared with
        // equals.
        assertEquals(((app.model.MaterialInfo) preview.getIntent().getSerializableExtra("template_extra")).quotes,
                selector.getSerializableExtra("quotes_info_extra"));
    }
}
