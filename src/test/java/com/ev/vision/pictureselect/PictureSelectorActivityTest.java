/*
 * Robolectric tests of the photo selector in native graphics mode, so bitmaps are really encoded
 * and decoded and the crop sizes can be measured. Before each test the stub backend starts and two
 * images are added to MediaStore: a 120x80 JPEG in DCIM/Camera, whose path is kept, and a 60x100
 * PNG in Pictures/Screenshots. Helpers load a template from the backend, copy its package into the
 * app's material folder, build the selector intent, lay lists out to reach their rows, and drive
 * the crop screen and feed its result back. The tests cover picking a photo through the folder
 * popup, the crop, done and confirm, the storage permission flow, scaling up a small crop,
 * clearing a filled slot, and filling the second of two slots.
 */
package com.ev.vision.pictureselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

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
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.TemplateCache;
import app.model.MaterialInfo;
import app.model.PhotoItem;
import app.net.FileUtils;
import app.pictureselect.album.Album;
import app.pictureselect.album.AlbumItem;
import backend.BackendServer;
import com.ev.hoo.R;
import com.ev.vision.TestSupport;
import com.ev.vision.activity.VideoConfirmActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

/**
 * The classic template's photo selector as VideoPreviewActivity opens it: device images from
 * MediaStore, folders, the crop of a picked photo, done to VideoConfirmActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectorActivityTest {

    /**
     * Set in setUp from the Robolectric application and used by selectorIntent and the permission
     * calls.
     */
    Application app;
    /**
     * Absolute path of the 120x80 camera image, which the folder test expects to find in its own
     * folder.
     */
    String camera;

    @Before
    public void setUp() throws Exception {
        TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
        camera = addImage("DCIM/Camera/", "IMG_1.jpg", 120, 80);
        addImage("Pictures/Screenshots/", "S_1.png", 60, 100);
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    /** A photo as the camera stores it: a MediaStore row, the image file at its path. Returns the path. */
    public static String addImage(String folder, String name, int width, int height) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        // MediaStore chooses the file path for the new row; it is read back from the DATA column,
        // because the row alone has no image bytes.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor row = app.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            file = new File(row.getString(0));
        }
        file.getParentFile().mkdirs();
        // A solid blue bitmap of the requested size is written to that path, as PNG when the name
        // ends in ".png" and otherwise as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** The template as the app reads it from the backend (TemplateCache.loadTemplateDetail). */
    public static MaterialInfo template(String id) throws Exception {
        // The callback stores the template in an AtomicReference, since the lambda below can only
        // read an effectively final holder; onFailed leaves it null, so the assertion fails after
        // the 5 s wait.
        AtomicReference<MaterialInfo> info = new AtomicReference<>();
        TemplateCache.getInstance().loadTemplateDetail(id, new TemplateCache.TemplateDetailListener() {
            @Override
            public void onLoaded(MaterialInfo materialInfo) {
                info.set(materialInfo);
            }

            @Override
            public void onFailed(String message) {
            }
        });
        TestSupport.waitFor(() -> info.get() != null, 5000);
        assertNotNull("template " + id + " from the backend", info.get());
        return info.get();
    }

    /** The template's package unpacked where the app keeps it (materialDir/<id>/<folder>); returns the folder. */
    public static String localPackage(String id) throws Exception {
        // The id is appended directly to materialDir and then repeated as a subfolder; for id 102
        // the result is materialDir + "102/102".
        File local = new File(FileUtils.materialDir + id + "/" + id);
        local.mkdirs();
        // Only regular files from stubs/backend/data/packages/<id>, relative to the working
        // directory, are copied, and subfolders are skipped. Files.copy without options throws if
        // a file already exists at the target.
        try (Stream<Path> files = Files.list(Paths.get("stubs/backend/data/packages", id))) {
            // The method-reference cast turns the stream into an Iterable for the for-each loop,
            // while try-with-resources closes the directory listing.
            for (Path f : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(f)) {
                    Files.copy(f, local.toPath().resolve(f.getFileName()));
                }
            }
        }
        return local.getAbsolutePath();
    }

    /** Lays the list out on a phone-sized area and returns the row view at the position. */
    public static View cell(RecyclerView list, int position) {
        // The list is laid out on a 1080x1500 area so its rows are bound; a position outside that
        // area has no view holder, and the call then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1500);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The popup row of the device folder (not "all photos") holding the image. */
    public static View folderRow(RecyclerView list, List<Album> folders, String image) {
        // Index 0 is the all-photos entry, so the search starts at 1; contains compares a new
        // AlbumItem built from the path with each folder's items.
        for (int i = 1; i < folders.size(); i++) {
            if (folders.get(i).items.contains(new AlbumItem(image))) {
                return cell(list, i);
            }
        }
        throw new AssertionError("no folder holds " + image);
    }

    /** The crop screen the selector started, its crop button, its result back to the selector. Returns the crop file. */
    static String crop(PictureSelectorActivity selector, Intent cropRequest) {
        // The crop activity is built from the exact intent the selector started, so it reads the
        // same input and output URIs.
        Activity crop = Robolectric.buildActivity(UCropActivity.class, cropRequest).setup().get();
        ViewGroup cropRoot = (ViewGroup) ((FrameLayout) crop.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the crop layout's root is the control that receives a bare ACTION_UP,
        // which performs the crop.
        cropRoot.getChildAt(cropRoot.getChildCount() - 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The crop's result code and intent are delivered to the selector as the result of that
        // request, just as the system would return them.
        shadowOf(selector).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return UCrop.getOutput(shadowOf(crop).getResultIntent()).getPath();
    }

    /** The intent VideoPreviewActivity.openPictureSelector gives. */
    Intent selectorIntent(MaterialInfo template) throws Exception {
        Intent intent = new Intent(app, PictureSelectorActivity.class);
        intent.putExtra("file_path_extra", localPackage(template.id));
        intent.putExtra("id_extra", template.id);
        intent.putExtra("photo_info_extra", template.photos);
        intent.putExtra("inc_extra", template.instruction);
        intent.putExtra("small_img_extra", template.smallImageUrl);
        intent.putExtra("h_w_ratio_extra", template.lengthWidthRatio);
        // The extras mirror what the preview screen passes, with a frame count of 0.
        intent.putExtra("video_frame_count", 0);
        return intent;
    }

    @Test
    public void picksCropsAndHandsTheFilledInstructionToConfirm() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MaterialInfo template = template("102");
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class,
                selectorIntent(template)).setup().get();
        // Loading device images is asynchronous; the all-photos list holds the two images from
        // setUp.
        TestSupport.waitFor(() -> selector.adapter.getItemCount() > 0, 5000);
        assertEquals("all photos", 2, selector.adapter.getItemCount());
        // The counter reads selected over slots: template 102 has one photo slot, and it is empty.
        assertEquals("0/1", selector.bottomView.selectNumText.getText().toString());

        // title -> folder popup -> the Camera folder
        selector.titleView.performClick();
        assertTrue(selector.folderPopup.isShowing());
        assertEquals("all photos and two device folders", 3, selector.folderPopup.folderAdapter.getItemCount());
        View row = folderRow(selector.folderPopup.folderList, selector.folderPopup.folderAdapter.folders, camera);
        String folder = ((TextView) row.findViewById(R.id.tv_folder_name)).getText().toString();
        // Choosing the camera folder shows its name as the title, closes the popup and leaves only
        // the 120x80 camera image in the grid.
        row.performClick();
        assertEquals(folder, selector.titleView.getText().toString());
        assertTrue("popup closes", TestSupport.waitFor(() -> !selector.folderPopup.isShowing(), 2000));
        assertEquals(1, selector.adapter.getItemCount());
        assertEquals(camera, selector.adapter.photos.get(0).path);

        // the photo goes to the crop with the slot's size
        cell(selector.recyclerView, 0).findViewById(R.id.photo_item_img).performClick();
        Intent cropRequest = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropRequest.getComponent().getClassName());
        // The crop request carries the picked photo's file URI as its input.
        assertEquals(Uri.fromFile(new File(camera)), cropRequest.getParcelableExtra("com.yalantis.ucrop.InputUri"));
        String cropped = crop(selector, cropRequest);
        // The crop output is 64 px wide, matching the slot's 64x64 size, and the counter becomes
        // 1/1.
        assertEquals("the slot's 64x64", 64, BitmapFactory.decodeFile(cropped).getWidth());
        assertEquals("1/1", selector.bottomView.selectNumText.getText().toString());

        // done -> confirm with the crop in the instruction and the output video after '#'
        selector.findViewById(R.id.picture_selector_done).performClick();
        Intent confirm = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(VideoConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The instruction is split on '#'; index 4 now holds the crop's file URL, and the last
        // part is the output video path, containing the template id, "4r5" and a number.
        String[] inc = confirm.getStringExtra("inc_extra").split("#");
        assertEquals("file://" + cropped, inc[4]);
        assertTrue(inc[inc.length - 1], inc[inc.length - 1].matches(".*/Hoo/video102_4r5_\\d+\\.mp4"));
        assertEquals("102", confirm.getStringExtra("id_extra"));

        // the video made, confirm closes the chain (RESULT_FINISH)
        shadowOf(selector).receiveResult(confirm, PictureSelectorActivity.RESULT_FINISH, null);
        assertTrue(selector.isFinishing());
    }

    @Test
    public void storagePermissionIsExplainedAskedAndItsDenialLoadsNothing() throws Exception {
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        Intent intent = selectorIntent(template("102"));
        // With a rationale required, the selector first shows an explanation dialog before it asks
        // the system for permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);

        // the explanation, refused: a toast, nothing asked
        PictureSelectorActivity refused = Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.storage_permission_confirmation), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work posted by the dialog button before the toast is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.load_storage_permission_not_granted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getLastRequestedPermission());

        // the explanation, accepted: the system asks; a denial leaves the grid empty, a grant fills it
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, intent).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the explanation starts a system request with code 1003 for write storage.
        ShadowActivity.PermissionsRequest request = shadowOf(selector).getLastRequestedPermission();
        assertEquals(1003, request.requestCode);
        assertEquals(storage, request.requestedPermissions[0]);
        selector.onRequestPermissionsResult(1003, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A condition that never holds turns waitFor into a plain 300 ms pause, long enough for
        // any load to start.
        TestSupport.waitFor(() -> false, 300);
        assertEquals(0, selector.adapter.getItemCount());
        shadowOf(app).grantPermissions(storage);
        // Only after the permission really is granted does the same callback fill the grid with
        // the two images.
        selector.onRequestPermissionsResult(1003, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(TestSupport.waitFor(() -> selector.adapter.getItemCount() == 2, 5000));
    }

    @Test
    public void aCropSmallerThanTheSlotIsScaledUpOnDone() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A third, 40x30 image is added, so the all-photos list holds three.
        String small = addImage("DCIM/Small/", "IMG_S.jpg", 40, 30);
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class,
                selectorIntent(template("102"))).setup().get();
        TestSupport.waitFor(() -> selector.adapter.getItemCount() == 3, 5000);
        cell(selector.recyclerView, selector.adapter.photos.indexOf(new AlbumItem(small))).findViewById(R.id.photo_item_img).performClick();
        String cropped = crop(selector, shadowOf(selector).getNextStartedActivityForResult().intent);
        // Cropping the 40x30 photo gives a file only 30 px wide, smaller than the 64 px slot.
        assertEquals(30, BitmapFactory.decodeFile(cropped).getWidth());

        selector.findViewById(R.id.picture_selector_done).performClick();
        // Done rewrites the crop file at the same path, scaled up to the slot's 64x64.
        Bitmap sent = BitmapFactory.decodeFile(cropped);
        assertEquals(64, sent.getWidth());
        assertEquals(64, sent.getHeight());
    }

    @Test
    public void aCroppedSlotCanBeEmptiedAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class,
                selectorIntent(template("102"))).setup().get();
        TestSupport.waitFor(() -> selector.adapter.getItemCount() == 2, 5000);
        cell(selector.recyclerView, 0).findViewById(R.id.photo_item_img).performClick();
        crop(selector, shadowOf(selector).getNextStartedActivityForResult().intent);
        assertEquals("1/1", selector.bottomView.selectNumText.getText().toString());

        // The close button on the first bottom-bar slot empties it: the counter goes back to 0/1,
        // the slot's URI becomes null and the selection stays on slot 0.
        cell(selector.bottomView.bottomList, 0).findViewById(R.id.picture_bottom_item_close).performClick();
        assertEquals("0/1", selector.bottomView.selectNumText.getText().toString());
        assertNull(selector.dataList.get(0).getUri());
        assertEquals(0, selector.selectedIndex);
    }

    @Test
    public void aPhotoForTheSecondSlotFillsTheSecondPlaceholderWhenTheFirstIsLeftEmpty() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MaterialInfo template = template("102");
        // A second 64x64 slot is added and the instruction gets one placeholder per slot. Split on
        // '#', it reads "-i", "{$input_image_0}", "-i", "{$input_image_1}", so the slots map to
        // indexes 1 and 3.
        PhotoItem second = new PhotoItem();
        second.width = 64;
        second.height = 64;
        template.photos.add(second);
        template.instruction = "-i#{$input_image_0}#-i#{$input_image_1}";
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class,
                selectorIntent(template)).setup().get();
        TestSupport.waitFor(() -> selector.adapter.getItemCount() == 2, 5000);
        // Tapping the second bottom-bar cell selects slot 1 before a photo is picked, so the crop
        // fills slot 1 and slot 0 stays empty.
        cell(selector.bottomView.bottomList, 1).findViewById(R.id.picture_bottom_item_img).performClick();
        cell(selector.recyclerView, 0).findViewById(R.id.photo_item_img).performClick();
        String cropped = crop(selector, shadowOf(selector).getNextStartedActivityForResult().intent);

        selector.findViewById(R.id.picture_selector_done).performClick();
        String[] inc = shadowOf(selector).getNextStartedActivityForResult().intent.getStringExtra("inc_extra").split("#");
        // The empty first slot leaves index 1 blank, while index 3 receives the crop's file URL.
        assertEquals("", inc[1]);
        assertEquals("file://" + cropped, inc[3]);
    }
}
