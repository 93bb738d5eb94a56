/*
 * Drives the classic template preview for template "102" under Robolectric, with a fresh backend
 * started and storage and audio permissions granted before each test, and the backend stopped
 * after. The preview is opened the way the home screen opens it. Tapping start must show the
 * progress view and run the package download. Then PictureSelectorActivity must be launched with
 * the unpacked package path and the template's details, and the preview must finish.
 */
package com.ev.vision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.MaterialInfo;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.pictureselect.PictureSelectorActivity;

/** The classic template's preview: sample stream, package download, start making, share the sample. */
@RunWith(RobolectricTestRunner.class)
public class VideoPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    @Test
    public void startMakingDownloadsThePackageThenOpensTheClassicSelector() throws Exception {
        VideoPreviewActivity preview = TemplateFlows.openFromHome("102", VideoPreviewActivity.class);
        MaterialInfo template = (MaterialInfo) preview.getIntent().getSerializableExtra("template_extra");
        // A realtimePreview of 0 marks the classic template, which is why the plain
        // PictureSelectorActivity, not the dark selector, is expected below.
        assertEquals(0, template.realtimePreview);

        preview.findViewById(R.id.view_preview_start_btn).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.video_material_progress).getVisibility());
        // runDownloads lets the queued package download proceed; the selector starts only once it
        // completes, so its start is polled for up to 10000 ms.
        TemplateFlows.runDownloads();
        TestSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null, 10000);

        Intent selector = shadowOf(preview).getNextStartedActivity();
        assertNotNull("selector opened once the package is in", selector);
        assertEquals(PictureSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // Checking for a real file proves file_path_extra points at the unpacked package contents,
        // not just a plausible folder name.
        assertTrue(new File(selector.getStringExtra("file_path_extra"), "template_image_0.png").isFile());
        assertEquals("102", selector.getStringExtra("id_extra"));
        assertEquals(template.instruction, selector.getStringExtra("inc_extra"));
        // The photo slot list is passed through unchanged from the template to the selector.
        assertEquals(template.photos, selector.getSerializableExtra("photo_info_extra"));
        assertEquals("4:5", selector.getStringExtra("h_w_ratio_extra"));
        // The preview finishes itself once it has handed over to the selector.
        assertTrue(preview.isFinishing());
    }
}
