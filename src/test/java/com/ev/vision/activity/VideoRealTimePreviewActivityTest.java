/*
 * Exercises VideoRealTimePreviewActivity as PictureSelectorActivity_dark opens it once photos are
 * chosen, with native graphics so the drawn quote pictures can be decoded and inspected.
 * openEditor builds that launch intent from the backend's template and fills each photo slot with
 * an image written into cropDir. It copies the package into materialDir through unpacked and makes
 * the activity manager report the editor as the top task. It then waits until the player exists.
 * Each test taps one control and checks the request started, the result fed back through
 * receiveResult, or the state left behind. selectedMusic is static, so it is cleared before each
 * test to keep one test's pick out of the next.
 */
package com.ev.vision.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.model.DownloadTask;
import app.model.MaterialInfo;
import app.model.PhotoItem;
import app.net.FileUtils;
import app.record.RecordDialogFragment;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.music.MusicLibraryActivity;
import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.quotes.QuotesActivity;

/** The real-time template editor as PictureSelectorActivity_dark opens it, and its render. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRealTimePreviewActivityTest {

    /**
     * The Robolectric application for the current test, used to build intents and reach system
     * services.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        VideoRealTimePreviewActivity.selectedMusic = null;
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** The package where the download unpacks it (materialDir/<id>/<id>/). */
    static String unpacked(String id) throws Exception {
        // Mirrors where a download unpacks a package: for id "101" the folder is materialDir
        // followed by 101/101.
        File local = new File(FileUtils.materialDir + id + "/" + id);
        local.mkdirs();
        // Files.walk yields the source root first and every parent before its children, so each
        // directory exists before files are copied into it; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(Paths.get("stubs/backend/data/packages", id))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // Each path keeps its part relative to the source package folder, re-rooted under
                // local, so a file at <package>/a/b.png lands at local/a/b.png.
                Path to = local.toPath().resolve(Paths.get("stubs/backend/data/packages", id).relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    // Files.copy without a replace option throws if the target already exists, so
                    // the copy relies on the target folder starting without those files.
                    Files.copy(f, to);
                }
            }
        }
        return local.getAbsolutePath();
    }

    /** Whether the drawn text picture has any pixel that is not transparent. */
    static boolean hasInk(String path) {
        // decodeFile returns null for a missing or undecodable file, so the next line then throws
        // and the check fails if the text picture was never written.
        Bitmap picture = BitmapFactory.decodeFile(path);
        // One int per pixel; passing the width as row stride makes getPixels fill the array row
        // after row.
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        // A single pixel with alpha above 0 is enough to count as drawn; a fully transparent
        // picture gives false.
        return Arrays.stream(pixels).anyMatch(p -> Color.alpha(p) > 0);
    }

    /** The extras PictureSelectorActivity_dark.onDone gives when photos were chosen. */
    VideoRealTimePreviewActivity openEditor(String id) throws Exception {
        MaterialInfo template = TemplateFlows.template(id);
        // A new list holding the same PhotoItem objects, so setting name below also changes the
        // items inside template.photos.
        ArrayList<PhotoItem> photos = new ArrayList<>(template.photos);
        for (int i = 0; i < photos.size(); i++) {
            // Slot i gets a real image file crop_i.jpg in cropDir, so slot 0 becomes the
            // crop_0.jpg path the live preview test expects.
            photos.get(i).name = VideoConfirmActivityTest.photo(new File(FileUtils.cropDir, "crop_" + i + ".jpg")).getAbsolutePath();
        }
        Intent intent = new Intent(app, VideoRealTimePreviewActivity.class);
        intent.putExtra("small_img_extra", template.smallImageUrl);
        intent.putExtra("video_frame_count", 0);
        intent.putExtra("id_extra", template.id);
        intent.putExtra("file_path_extra", unpacked(id));
        intent.putExtra("photo_info_extra", photos);
        intent.putExtra("quotes_info_extra", template.quotes);
        intent.putExtra("video_steam_path", template.watermarkVideoPath);
        // The String cast picks the String overload of putExtra, so the key is present with a null
        // value.
        intent.putExtra("video_create_path", (String) null);
        intent.putExtra("video_confirm_from", "source_new_selector");
        intent.putExtra("h_w_ratio_extra", template.lengthWidthRatio);
        intent.putExtra("where_from", (String) null);
        // the editor on top of its task, as the device reports it to the template load
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, VideoRealTimePreviewActivity.class);
        // With this single-entry task list, a lookup of running tasks during the template load
        // finds the editor on top.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(top));
        // setup runs the activity through create, start, resume and visible before the template
        // load is awaited.
        VideoRealTimePreviewActivity editor = Robolectric.buildActivity(VideoRealTimePreviewActivity.class, intent).setup().get();
        // The template loads asynchronously; player being set marks the load as done, and after
        // 10000 ms without it the assertion fails.
        assertTrue("template loaded", TestSupport.waitFor(() -> editor.player != null, 10000));
        return editor;
    }

    @Test
    public void livePreviewPlaysThePhotoAndTheQuoteThroughTheEngine() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor("101");
        // A current frame above 2 shows the engine has advanced through several frames, not only
        // drawn the first one.
        assertTrue("frames reported", TestSupport.waitFor(() -> editor.player.mCurrentFrame > 2, 10000));
        assertEquals(View.VISIBLE, editor.rootLayout.getVisibility());
        assertEquals(View.VISIBLE, editor.quotesButton.getVisibility());
        // replaceablePaths holds one path per replaceable slot; for template 101 slot 0 is the
        // first photo and slot 1 the drawn quote picture.
        assertEquals(new File(FileUtils.cropDir, "crop_0.jpg").getAbsolutePath(), editor.replaceablePaths[0]);
        assertTrue("the default quote drawn", hasInk(editor.replaceablePaths[1]));
        // recordPath may still be unset; if it is set, its file must exist.
        assertTrue(editor.recordPath == null || new File(editor.recordPath).exists());
    }

    @Test
    public void tappingAPhotoAsksTheSelectorToChangeIt() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor("101");
        // The last child of the preview list is the cell for photo index 0, as the result extra
        // below confirms.
        View cell = editor.previewList.getChildAt(editor.previewList.getChildCount() - 1);
        cell.performClick();
        // The editor answers with result code 1006 and the photo index, then finishes, handing
        // control back to the selector that opened it.
        assertEquals(1006, shadowOf(editor).getResultCode());
        assertEquals(0, shadowOf(editor).getResultIntent().getIntExtra("photo_action_index", -1));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void quotesFromQuotesActivityRedrawTheTextSlot() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor("101");
        String before = editor.replaceablePaths[1];
        // A made-video path is set first so the test can show that opening quotes discards it.
        editor.createdVideoPath = "/made.mp4";
        editor.quotesButton.performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(QuotesActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("101", request.getStringExtra("param_template_id"));
        // One quote is requested because template 101 has a single text slot.
        assertEquals(1, request.getIntExtra("quotes_number", 0));
        assertNull(editor.createdVideoPath);

        Intent result = new Intent();
        result.putStringArrayListExtra("quotes_list", new ArrayList<>(Arrays.asList("the quick brown fox jumps")));
        // The chosen quote comes back under request code 10001, which the editor handles by
        // storing the list and redrawing slot 1.
        shadowOf(editor).receiveResult(request, 10001, result);
        assertEquals(Arrays.asList("the quick brown fox jumps"), editor.quotesList);
        // New text yields a new picture path for slot 1, and the new picture must contain drawn
        // pixels.
        assertNotEquals(before, editor.replaceablePaths[1]);
        assertTrue(hasInk(editor.replaceablePaths[1]));
    }

    @Test
    public void musicFromTheLibraryReplacesTheTemplateMusic() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor("101");
        editor.musicButton.performClick();
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MusicLibraryActivity.class.getName(), request.getComponent().getClassName());
        // The music length asked for is 1000, the same length the record dialog receives in the
        // voice-over test.
        assertEquals(1000L, request.getLongExtra("music_duration", 0));

        DownloadTask clip = new DownloadTask();
        // The clip's md5 field carries a file path here, and that path is what selectedMusic.md5
        // must hold afterwards.
        clip.md5 = new File(FileUtils.feedCacheDir, "music_clip.mp3").getAbsolutePath();
        Intent result = new Intent();
        result.putExtra("music_path", clip);
        shadowOf(editor).receiveResult(request, 10002, result);
        assertEquals(clip.md5, VideoRealTimePreviewActivity.selectedMusic.md5);
        // Once a clip is chosen, the CD button takes the music button's place.
        assertEquals(View.VISIBLE, editor.btnMusicCd.getVisibility());
        assertEquals(View.GONE, editor.musicButton.getVisibility());
    }

    @Test
    public void recordOpensTheVoiceOverDialogForTheTemplateLength() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor("101");
        editor.btnRecord.performClick();
        // The dialog appears asynchronously after the tap; the wait's result is not asserted
        // because the next line fails by itself if no dialog appeared.
        TestSupport.waitFor(() -> editor.recorder.getDialog() != null, 2000);
        RecordDialogFragment recorder = editor.recorder;
        assertTrue(recorder.getDialog().isShowing());
        assertEquals(1000, recorder.duration);
        // The recorder writes to the editor's recordPath, so the voice-over lands where the render
        // looks for it.
        assertEquals(editor.recordPath, recorder.secondaryPath);
        // Opening the recorder pauses the live preview.
        assertTrue(editor.player.mPause);
    }

    @Test
    public void renderEndsInTheLicenceError() throws Exception {
        VideoRealTimePreviewActivity editor = openEditor("101");
        Thread.sleep(1100); // render taps in the first second are ignored
        editor.renderButton.performClick();
        // followStarted builds the VideoConfirmActivity that the editor started, from that start's
        // intent.
        VideoConfirmActivity confirm = TestSupport.followStarted(editor, VideoConfirmActivity.class);
        assertEquals("source_real_time", confirm.confirmFrom);
        assertEquals(editor.filePath, confirm.realTimeTemplate);
        // progressLayout turning GONE marks the end of the render attempt; the next line asserts
        // the outcome rather than the wait.
        TestSupport.waitFor(() -> confirm.progressLayout.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, confirm.progressLayout.getVisibility());
        assertNull("LICENSE_ERROR clears the output", confirm.videoPath);
        assertFalse(confirm.videoReady);
        // listFiles returns null for a missing folder, so both null and an empty array mean no
        // video101_ output was written.
        File[] made = new File(FileUtils.hooDirPath).listFiles((d, n) -> n.startsWith("video101_"));
        assertTrue(made == null || made.length == 0);
    }
}
