/*
 * Exercises VideoConfirmActivity in two roles. As the render screen, it gets "inc_extra" (an
 * ffmpeg instruction, '#', then the output path) the way the picture selector passes it; the run
 * happens on a real worker, and the tests poll the main looper until the video is ready or ffmpeg
 * has stopped. As the viewer of a saved work, opened with user-page extras, it is checked for
 * playback, sharing to each app, the Instagram feed copy and deletion. The backend replacement is
 * started and stopped around every test, because template details are read from it.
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
import android.media.MediaMetadataRetriever;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import app.model.MaterialInfo;
import app.net.FileUtils;
import app.ui.vision.ConfirmDialog;
import com.ev.hoo.R;
import backend.BackendServer;
import com.ev.vision.TestSupport;

/** The confirm screen: the classic render by ffmpeg, and what it offers on the made video. */
@RunWith(RobolectricTestRunner.class)
public class VideoConfirmActivityTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // Started per test, so each test gets a fresh backend state and its own port in
        // AppConstants.apiBaseUrl.
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /**
     * Makes the parent folders, then writes a 64x64 solid red JPEG at quality 90 and returns the
     * same File; ConfirmActivityTest reuses it.
     */
    static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The extras PictureSelectorActivity.onDone gives: the filled instruction, '#', the output. */
    Intent classicIntent(String instruction, String templateId) {
        // The output path is inside hooDirPath, so the folder must exist before ffmpeg writes
        // there.
        new File(FileUtils.hooDirPath).mkdirs();
        // The current time makes every output name new, so a leftover file from an earlier run
        // cannot satisfy the size check.
        String output = FileUtils.hooDirPath + File.separator + "video" + templateId + "_4r5_" + System.currentTimeMillis() + ".mp4";
        Intent intent = new Intent(app, VideoConfirmActivity.class);
        // The activity gets the instruction and the output path joined by '#', as one string.
        intent.putExtra("inc_extra", instruction + "#" + output);
        intent.putExtra("small_img_extra", "http://127.0.0.1:1/none.png");
        // The frame count is 0 and the thumbnail extra is only a URL string here; the tests check
        // neither.
        intent.putExtra("video_frame_count", 0);
        intent.putExtra("id_extra", templateId);
        return intent;
    }

    @Test
    public void classicTemplateIsRenderedByFfmpegAndPlayed() throws Exception {
        // Reads template 102's instruction from the backend through TemplateCache, waiting up to 5
        // s.
        MaterialInfo template = TemplateFlows.template("102");
        File photo = photo(new File(FileUtils.cropDir, "crop_0.jpg"));
        // Fills the slot placeholder with the photo's file: URI, as the selector would after
        // cropping.
        Intent intent = classicIntent(template.instruction.replace("{$input_image_0}", Uri.fromFile(photo).toString()), "102");
        // Splits at the last '#', so the output path is recovered even if the instruction itself
        // contains '#'.
        String output = intent.getStringExtra("inc_extra").substring(intent.getStringExtra("inc_extra").lastIndexOf('#') + 1);

        VideoConfirmActivity confirm = Robolectric.buildActivity(VideoConfirmActivity.class, intent).setup().get();
        // Idles the main looper for up to 30 s while the ffmpeg worker runs, until the activity
        // sets videoReady.
        assertTrue("ffmpeg made the video", TestSupport.waitFor(() -> confirm.videoReady, 30000));
        assertTrue(new File(output).length() > 0);
        assertEquals(output, confirm.videoPath);
        assertEquals(View.GONE, confirm.progressLayout.getVisibility());
        // After a successful render, the progress layer is hidden and the save tip is shown.
        assertEquals(View.VISIBLE, confirm.saveTipsView.getVisibility());
    }

    @Test
    public void instructionThatCannotRunEndsWithoutAVideo() throws Exception {
        MaterialInfo template = TemplateFlows.template("102");
        // the selector found no photo for the slot: the placeholder stays in the instruction
        Intent intent = classicIntent(template.instruction, "102");
        VideoConfirmActivity confirm = Robolectric.buildActivity(VideoConfirmActivity.class, intent).setup().get();
        // videoReady never turns true in this case, so the wait ends once no live thread named
        // "ffmpeg" remains.
        assertTrue(TestSupport.waitFor(TemplateFlows::ffmpegDone, 30000));
        assertEquals(View.GONE, confirm.progressLayout.getVisibility());
        assertFalse(confirm.videoReady);
        // videoPath still names the planned output, but no file was written there.
        assertFalse(new File(confirm.videoPath).exists());
        assertEquals(View.GONE, confirm.saveTipsView.getVisibility());
    }

    /** The confirm screen as the user page's WorkClickListener opens a made video. */
    VideoConfirmActivity openWork() throws Exception {
        File work = new File(FileUtils.hooDirPath, "video102_4r5_1.mp4");
        work.getParentFile().mkdirs();
        // Copies the backend's sample video in, so the work is a real mp4 at the path the user
        // page would pass.
        Files.copy(Paths.get("stubs/backend/data/media/feed.mp4"), work.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Robolectric's retriever shadow answers only with values registered for a path, so width,
        // height and frame count (64, 64, 10) are set here for the copied file.
        ShadowMediaMetadataRetriever.addMetadata(work.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(work.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "64");
        ShadowMediaMetadataRetriever.addMetadata(work.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "10");
        Intent intent = new Intent(app, VideoConfirmActivity.class);
        intent.putExtra("video_page_from_user_key", true);
        intent.putExtra("video_local_path_extra", work.getAbsolutePath());
        // Position 3 is the value the delete test expects back in the result.
        intent.putExtra("video_work_pos_extra", 3);
        return Robolectric.buildActivity(VideoConfirmActivity.class, intent).setup().get();
    }

    /** An app on the device that takes the share. */
    void install(String pkg, String action) {
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // addDataType declares a checked exception, which this method does not throw, so it is
        // wrapped in an AssertionError.
        try {
            filter.addDataType("video/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void madeVideoPlaysAndGoesToEachApp() throws Exception {
        install("com.whatsapp", Intent.ACTION_SEND);
        install("com.facebook.katana", Intent.ACTION_SEND);
        install("com.zhiliaoapp.musically", Intent.ACTION_SEND);
        // Instagram is registered only for the story action, not for ACTION_SEND.
        install("com.instagram.android", "com.instagram.share.ADD_TO_STORY");
        VideoConfirmActivity confirm = openWork();
        assertTrue(confirm.videoReady);
        // The player was loaded with the work itself: the path of its current item's URI equals
        // videoPath.
        assertEquals(confirm.videoPath, confirm.player.getCurrentMediaItem().playbackProperties.uri.getPath());

        // The two arrays pair up by index, so each button is checked against the package at the
        // same position.
        String[] apps = {"com.whatsapp", "com.facebook.katana", "com.zhiliaoapp.musically"};
        int[] buttons = {R.id.share_whats_app, R.id.share_facebook, R.id.share_tiktok};
        for (int i = 0; i < apps.length; i++) {
            confirm.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(confirm).getNextStartedActivity();
            assertEquals(apps[i], sent.getPackage());
            assertEquals(Uri.fromFile(new File(confirm.videoPath)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The Instagram button only opens a popup; onStory is then called directly, as the popup's
        // story choice would.
        confirm.findViewById(R.id.share_inst).performClick();
        assertTrue(confirm.sharePopup.isShowing());
        confirm.onStory();
        Intent story = shadowOf(confirm).getNextStartedActivity();
        assertEquals("com.instagram.share.ADD_TO_STORY", story.getAction());
        // For the story, the file URI goes out as the intent data, not as EXTRA_STREAM.
        assertEquals(Uri.fromFile(new File(confirm.videoPath)), story.getData());
    }

    @Test
    public void instagramFeedGetsASquareCopyMadeByFfmpeg() throws Exception {
        install("com.instagram.android", "com.instagram.share.ADD_TO_FEED");
        VideoConfirmActivity confirm = openWork();
        confirm.findViewById(R.id.share_inst).performClick();
        // The feed choice has ffmpeg make a square copy first, so the share intent appears only
        // after that run ends.
        confirm.onPost();
        // peekNextStartedActivity does not remove the intent, so it is still there for the
        // getNextStartedActivity call that follows.
        assertTrue(TestSupport.waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null, 30000));
        Intent feed = shadowOf(confirm).getNextStartedActivity();
        assertEquals("com.instagram.share.ADD_TO_FEED", feed.getAction());
        // The feed share sends the copy at shareIgOutputPath, not the work itself.
        assertEquals(Uri.fromFile(new File(FileUtils.shareIgOutputPath)), feed.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(FileUtils.shareIgOutputPath).length() > 0);
    }

    @Test
    public void deleteRemovesTheWorkAndTellsTheUserPageItsPosition() throws Exception {
        VideoConfirmActivity confirm = openWork();
        String path = confirm.videoPath;
        confirm.findViewById(R.id.video_confirm_delete).performClick();
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the delete; the file check and the result checks below
        // depend on that click.
        dialog.positiveButton.performClick();
        assertFalse(new File(path).exists());
        assertEquals(999, shadowOf(confirm).getResultCode());
        // The activity must finish with result code 999 and the work's position (3) in the result
        // intent.
        assertEquals(3, shadowOf(confirm).getResultIntent().getIntExtra("video_work_pos_extra", -1));
        assertTrue(confirm.isFinishing());
    }
}
