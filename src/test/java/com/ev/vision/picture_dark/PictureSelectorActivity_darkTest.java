/*
 * Tests PictureSelectorActivity_dark opened with a template's extras, as the preview's start
 * button and the feed's template button open it. The tests cover folder switching and filling the
 * template's photo slots with cropped picks. They also cover where done leads, the back-press
 * question, the feed download, results from the real-time preview, a refused storage permission
 * and EXIF rotation. setUp starts the backend, grants storage and adds two images: a 200x100
 * camera photo and a 50x90 screenshot. Native graphics mode makes bitmaps hold real pixels, which
 * the crop-size and pixel-colour checks need. tearDown stops the backend and resets
 * Constants.cacheDir, which one test sets.
 */
package com.ev.vision.picture_dark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.model.Constants;
import app.model.MaterialInfo;
import app.model.PhotoItem;
import app.net.FileUtils;
import app.pictureselect.album.AlbumItem;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.download.DownloadService;
import com.ev.vision.pictureselect.PictureSelectorActivityTest;

/**
 * The real-time template's photo selector as VideoNewPreviewActivity (start button) and the feed's
 * template button open it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectorActivity_darkTest {

    Application app;
    /**
     * The backend's base URL as startBackend returns it; a test appends a media path to it.
     */
    String base;
    /**
     * The file path of the 200x100 camera photo added in setUp; the EXIF test rewrites this file.
     */
    String camera;

    @Before
    public void setUp() throws Exception {
        base = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        camera = PictureSelectorActivityTest.addImage("DCIM/Camera/", "IMG_2.jpg", 200, 100);
        PictureSelectorActivityTest.addImage("Pictures/Screenshots/", "S_2.png", 50, 90);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        Constants.cacheDir = null;
    }

    /** The intent VideoNewPreviewActivity's start button gives (no where_from). */
    Intent fromPreview(MaterialInfo template, String materialPath) {
        Intent intent = new Intent(app, PictureSelectorActivity_dark.class);
        intent.putExtra("file_path_extra", materialPath);
        intent.putExtra("id_extra", template.id);
        intent.putExtra("photo_info_extra", template.photos);
        intent.putExtra("inc_extra", template.instruction);
        intent.putExtra("small_img_extra", template.smallImageUrl);
        intent.putExtra("h_w_ratio_extra", template.lengthWidthRatio);
        intent.putExtra("video_steam_path", template.watermarkVideoPath);
        intent.putExtra("quotes_info_extra", template.quotes);
        return intent;
    }

    PictureSelectorActivity_dark open(Intent intent) throws Exception {
        PictureSelectorActivity_dark selector = Robolectric.buildActivity(PictureSelectorActivity_dark.class, intent).setup().get();
        // Returns once the album has loaded at least one photo, or after 5 s.
        TestSupport.waitFor(() -> selector.photoAdapter.getItemCount() > 0, 5000);
        return selector;
    }

    void pickFirstPhoto(PictureSelectorActivity_dark selector) {
        // Always taps the first cell of the photo grid, so repeated calls pick the same photo.
        PictureSelectorActivityTest.cell(selector.recyclerView, 0).findViewById(R.id.photo_item_img).performClick();
    }

    static void pressDone(PictureSelectorActivity_dark selector) throws Exception {
        // done taps in the first second after opening are ignored
        long wait = selector.startTime + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        selector.findViewById(R.id.picture_selector_done).performClick();
    }

    @Test
    public void picksFromAFolderWithWatermarkAndGoesToRealTimePreview() throws Exception {
        Constants.cacheDir = base + "media/cover.png"; // the backend's config_info.water_mark
        MaterialInfo template = PictureSelectorActivityTest.template("101");
        PictureSelectorActivity_dark selector = open(fromPreview(template, PictureSelectorActivityTest.localPackage("101")));
        // Both images from setUp are listed, and the counter reads 0 of the template's single
        // slot.
        assertEquals(2, selector.photoAdapter.getItemCount());
        assertEquals("0/1", selector.bottomView.numText.getText().toString());

        selector.titleView.performClick();
        assertTrue(selector.folderPopup.isShowing());
        // folderRow finds the popup row for the folder that holds the camera photo; tapping it
        // sets the title to that folder's name and lists the camera photo first.
        View row = PictureSelectorActivityTest.folderRow(selector.folderPopup.folderList,
                selector.folderPopup.folderAdapter.folders, camera);
        String folder = ((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString();
        row.performClick();
        assertEquals(folder, selector.titleView.getText().toString());
        assertTrue("popup closes", TestSupport.waitFor(() -> !selector.folderPopup.isShowing(), 2000));
        assertEquals(camera, selector.photoAdapter.photos.get(0).path);

        pickFirstPhoto(selector);
        assertEquals("1/1", selector.bottomView.numText.getText().toString());
        // The pick is cropped at once to the slot's size and written as crop_0.jpg for slot 0.
        Bitmap crop = BitmapFactory.decodeFile(FileUtils.cropDir + "crop_0.jpg");
        assertEquals("cut to the slot's 64x64", 64, crop.getWidth());
        assertEquals(64, crop.getHeight());
        // The watermark file is written asynchronously, so its length is polled for up to 5 s.
        assertTrue("watermark saved", TestSupport.waitFor(() -> new File(FileUtils.watermarkPath).length() > 0, 5000));

        pressDone(selector);
        ShadowActivity.IntentForResult next = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(VideoRealTimePreviewActivity.class.getName(), next.intent.getComponent().getClassName());
        // A filled template goes to the real-time preview with request code 1005. The first slot
        // carries the original photo path as its name and the crop as its path.
        assertEquals(1005, next.requestCode);
        PhotoItem slot = ((ArrayList<PhotoItem>) next.intent.getSerializableExtra("photo_info_extra")).get(0);
        assertEquals(camera, slot.name);
        assertEquals(FileUtils.cropDir + "crop_0.jpg", slot.path);
        assertEquals("101", next.intent.getStringExtra("id_extra"));
        assertEquals("source_new_selector", next.intent.getStringExtra("video_confirm_from"));
        assertEquals(template.watermarkVideoPath, next.intent.getStringExtra("video_steam_path"));
    }

    @Test
    public void doneWithoutPhotosGoesToConfirm() throws Exception {
        PictureSelectorActivity_dark selector = open(fromPreview(PictureSelectorActivityTest.template("101"), null));
        pressDone(selector);
        ShadowActivity.IntentForResult next = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(VideoConfirmActivity.class.getName(), next.intent.getComponent().getClassName());
        // With no photo picked, done goes to VideoConfirmActivity with request code 1000 instead.
        assertEquals(1000, next.requestCode);
    }

    @Test
    public void aFullTemplateRefusesMorePhotos() throws Exception {
        PictureSelectorActivity_dark selector = open(fromPreview(PictureSelectorActivityTest.template("101"), null));
        pickFirstPhoto(selector);
        // Template 101 has one slot, so the second pick is refused with the fully_prepared toast.
        pickFirstPhoto(selector);
        assertEquals(app.getString(R.string.fully_prepared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithPhotosAsksBeforeDiscarding() throws Exception {
        PictureSelectorActivity_dark selector = open(fromPreview(PictureSelectorActivityTest.template("101"), null));
        pickFirstPhoto(selector);
        selector.findViewById(R.id.picture_left_back).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.picture_select_back_tips),
                ((TextView) dialog.findViewById(R.id.works_confirm_text)).getText().toString());
        // The negative button keeps the selector open. Pressing back again and choosing positive
        // finishes it.
        dialog.findViewById(R.id.negative_btn).performClick();
        assertFalse(selector.isFinishing());
        selector.findViewById(R.id.picture_left_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(selector.isFinishing());
    }

    @Test
    public void backWithoutPhotosLeavesAtOnce() throws Exception {
        PictureSelectorActivity_dark selector = open(fromPreview(PictureSelectorActivityTest.template("101"), null));
        selector.findViewById(R.id.picture_left_back).performClick();
        // With nothing picked, back shows no dialog and finishes at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(selector.isFinishing());
    }

    @Test
    public void feedTemplateWithoutLocalPackageStartsItsDownload() throws Exception {
        MaterialInfo template = PictureSelectorActivityTest.template("101");
        Intent intent = fromPreview(template, null);
        // A feed-sourced open with no local package starts DownloadService for the package URL and
        // template id.
        intent.putExtra("where_from", "source_feed");
        intent.putExtra("material_package_path", template.materialPackagePath);
        PictureSelectorActivity_dark selector = open(intent);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals(template.materialPackagePath, download.getStringExtra("url_extra"));
        assertEquals("101", download.getStringExtra("material_id_extra"));
    }

    @Test
    public void slotsFillInTurnCanBeChosenClearedAndEmptyOnesAreFilledOnDone() throws Exception {
        MaterialInfo template = PictureSelectorActivityTest.template("101");
        PhotoItem slot = template.photos.get(0);
        // Two empty slots with slot 0's size are added, giving 3 slots.
        for (int i = 0; i < 2; i++) {
            PhotoItem more = new PhotoItem();
            more.width = slot.width;
            more.height = slot.height;
            template.photos.add(more);
        }
        PictureSelectorActivity_dark selector = open(fromPreview(template, null));
        RecyclerView slots = selector.bottomView.bottomList;

        pickFirstPhoto(selector);
        // The trace runs as follows. Picking fills slot 0 and moves to slot 1. Tapping slot cell 2
        // chooses slot 2, and picking fills it ("2/3"). Closing slot 0 empties it ("1/3") and
        // chooses it again.
        assertTrue("the next empty slot is chosen", TestSupport.waitFor(() -> selector.currentIndex == 1, 1000));
        PictureSelectorActivityTest.cell(slots, 2).findViewById(R.id.picture_bottom_item).performClick();
        assertEquals(2, selector.currentIndex);
        pickFirstPhoto(selector);
        assertEquals("2/3", selector.bottomView.numText.getText().toString());
        PictureSelectorActivityTest.cell(slots, 0).findViewById(R.id.picture_bottom_item_close).performClick();
        assertEquals("1/3", selector.bottomView.numText.getText().toString());
        assertTrue("the cleared slot is chosen", TestSupport.waitFor(() -> selector.currentIndex == 0, 1000));
        assertNull(selector.photoInfoList.get(0).name);

        pressDone(selector);
        ArrayList<PhotoItem> sent = (ArrayList<PhotoItem>) shadowOf(selector).getNextStartedActivity()
                .getSerializableExtra("photo_info_extra");
        // Done fills the two empty slots (0 and 1) with the first grid photo. Each slot i gets the
        // crop crop_i.jpg, 64 px wide.
        for (int i = 0; i < 3; i++) {
            assertEquals(selector.photoAdapter.photos.get(0).path, sent.get(i).name);
            assertEquals(FileUtils.cropDir + "crop_" + i + ".jpg", sent.get(i).path);
            assertEquals(64, BitmapFactory.decodeFile(sent.get(i).path).getWidth());
        }
    }

    @Test
    public void realTimePreviewSendsBackToChangeAPhotoThenBackReturnsToIt() throws Exception {
        PictureSelectorActivity_dark selector = open(fromPreview(PictureSelectorActivityTest.template("101"), null));
        pickFirstPhoto(selector);
        pressDone(selector);
        ShadowActivity.IntentForResult preview = shadowOf(selector).getNextStartedActivityForResult();

        // the preview's photo tap answers 1006 with the slot to change (PhotoChangeListener)
        shadowOf(selector).receiveResult(preview.intent, 1006, new Intent().putExtra("photo_action_index", 0));
        assertEquals(0, selector.currentIndex);
        assertTrue(selector.photoInfoList.get(0).selected);
        selector.findViewById(R.id.picture_left_back).performClick();
        assertNull("no discard question after a change", ShadowDialog.getLatestDialog());
        preview = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(VideoRealTimePreviewActivity.class.getName(), preview.intent.getComponent().getClassName());

        // the preview finishing the whole flow (RESULT_FINISH) closes the selector too
        shadowOf(selector).receiveResult(preview.intent, 1002, null);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void refusedStorageExplanationShowsWhyNothingLoads() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied and a rationale due, opening shows the storage_video_permission_need
        // explanation.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        PictureSelectorActivity_dark selector = Robolectric.buildActivity(PictureSelectorActivity_dark.class,
                fromPreview(PictureSelectorActivityTest.template("101"), null)).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.storage_video_permission_need), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // A fixed pause of about 300 ms after the refusal, before the toast and the empty album
        // are checked.
        TestSupport.waitFor(() -> false, 300);
        assertEquals(app.getString(R.string.load_storage_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, selector.photoAdapter.getItemCount());
    }

    @Test
    public void aPhotoTakenSidewaysIsTurnedUprightBeforeItsCrop() throws Exception {
        // a 200x100 photo, red left half and blue right half, stored turned: upright it is red on top
        Bitmap turned = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // The canvas is filled blue, then its left 100x100 half is painted red.
        new Canvas(turned).drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(turned).drawRect(0, 0, 100, 100, red);
        try (FileOutputStream out = new FileOutputStream(camera)) {
            turned.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The orientation tag is written after the JPEG, since compress writes no EXIF of its own.
        ExifInterface exif = new ExifInterface(camera);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        PictureSelectorActivity_dark selector = open(fromPreview(PictureSelectorActivityTest.template("101"), null));
        // Finds the grid cell whose item equals an AlbumItem made from the camera path, since its
        // position depends on the album's sort.
        PictureSelectorActivityTest.cell(selector.recyclerView, selector.photoAdapter.photos.indexOf(new AlbumItem(camera)))
                .findViewById(R.id.photo_item_img).performClick();
        Bitmap crop = BitmapFactory.decodeFile(FileUtils.cropDir + "crop_0.jpg");
        // Rotating 90 degrees moves the left half to the top, so the 64x64 crop is red near y 2
        // and blue near y 62. The thresholds of 200 and 60 leave room for JPEG colour bleed.
        assertTrue("red on top", Color.red(crop.getPixel(10, 2)) > 200 && Color.blue(crop.getPixel(10, 2)) < 60);
        assertTrue("blue below", Color.blue(crop.getPixel(10, 62)) > 200 && Color.red(crop.getPixel(10, 62)) < 60);
    }
}
