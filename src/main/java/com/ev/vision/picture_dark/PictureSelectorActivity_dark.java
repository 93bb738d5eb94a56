/*
 * Lets the user fill a template's photo slots from the device's albums, then hands the slots to a
 * preview or confirm screen. The slot list arrives in the launching intent, and the bottom strip
 * shows the same list; albums load only once storage permission is granted. Tapping a grid photo
 * writes its path into the slot at currentIndex and crops it into a per-slot crop_<index>.jpg
 * file. onDone fills any empty slots from the chosen photos, starts the next screen for a result,
 * and onActivityResult reacts to what that screen returns. photoInfoList is changed in place
 * throughout, so every view and the next screen see the same objects.
 */
package com.ev.vision.picture_dark;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.AdActivity;
import app.model.Constants;
import app.model.PhotoItem;
import app.model.QuoteItem;
import app.picture.adapter.PhotoAdapter;
import app.picture.album.BottomItemAdapter;
import app.picture.album.FolderPopupAdapter;
import app.picture.album.FolderPopupWindow;
import app.pictureselect.DiscardDialogListener;
import app.pictureselect.NewSelectorBitmapCallback;
import app.pictureselect.NewSelectorDismissTask;
import app.pictureselect.NewSelectorLoadListener;
import app.pictureselect.NewSelectorRefreshTask;
import app.pictureselect.StoragePermissionDeniedListener;
import app.pictureselect.StoragePermissionRequestListener;
import app.pictureselect.album.AlbumItem;
import app.pictureselect.loader.AlbumLoader;
import app.ui.vision.ConfirmDialog;
import app.ui.vision.ThreeColumnDecoration;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.download.DownloadService;
import com.ev.vision.picture_dark.bootomview.PictureSelectorBottomView_dark;
import com.facebook.ads.AdSize;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for title and back clicks, folder choices, grid photo taps, bottom-strip
 * slot selection and the strip's done button, so all these events end up in this activity's shared
 * fields.
 */
public class PictureSelectorActivity_dark extends AdActivity implements View.OnClickListener,
        FolderPopupAdapter.OnFolderSelectListener, PhotoAdapter.PhotoClickListener,
        BottomItemAdapter.OnItemSelectedListener, PictureSelectorBottomView_dark.DoneListener {

    /**
     * Local path of the template from the intent; it is forwarded unchanged in onDone, and when it
     * is null for the source_feed origin the material package download is started.
     */
    public String filePath;
    public String templateId;
    public RelativeLayout titleLayout;
    public TextView titleView;
    public RecyclerView recyclerView;
    public PictureSelectorBottomView_dark bottomView;
    public FolderPopupWindow folderPopup;
    public List<AlbumItem> albumList = new ArrayList<>();
    public AlbumLoader photoLoader;

    public PhotoAdapter photoAdapter;
    /**
     * Slot list from the intent, mutated in place: name holds the chosen source image, path the
     * cropped output and selected the highlighted slot. It can be null if the extra is missing,
     * which is why every use is guarded.
     */
    public ArrayList<PhotoItem> photoInfoList;
    /**
     * Rebuilt on each onDone from the slots whose name is set; its size decides which screen comes
     * next and is logged as the selected count.
     */
    public ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();
    public ArrayList<QuoteItem> quotesInfoList = new ArrayList<>();
    /**
     * Slot that the next tapped photo is written into; the bottom strip and a 1006 result set it,
     * and a value of -1 makes onPhotoClick show a toast and ignore the tap.
     */
    public int currentIndex = 0;

    public String smallImagePath;
    public int videoFrameCount;

    public String hwRatio;

    public String videoStreamPath;
    public String videoCreatePath;
    public String whereFrom;

    public String materialPackagePath;

    /**
     * Set when the preview returns 1006, so the next back press goes straight to onDone instead of
     * asking to discard; onDone clears it.
     */
    public boolean edited;
    /**
     * Creation time used by onDone to ignore done events that come within the first second.
     */
    public long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that any way this screen finishes reports RESULT_CLOSE unless a later
        // setResult replaces it.
        setResult(VideoNewPreviewActivity.RESULT_CLOSE);
        setContentView(R.layout.picture_selector_dark);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("file_path_extra");
            templateId = intent.getStringExtra("id_extra");
            // Unchecked casts of serialized extras; a missing photo extra leaves photoInfoList
            // null, while a missing quotes extra replaces the empty default list with null.
            photoInfoList = (ArrayList<PhotoItem>) intent.getSerializableExtra("photo_info_extra");
            quotesInfoList = (ArrayList<QuoteItem>) intent.getSerializableExtra("quotes_info_extra");
            intent.getStringExtra("inc_extra");
            hwRatio = intent.getStringExtra("h_w_ratio_extra");
            smallImagePath = intent.getStringExtra("small_img_extra");
            videoFrameCount = intent.getIntExtra("video_frame_count", 0);
            Log.d("vision_tag", "ps fm = " + videoFrameCount);
            videoStreamPath = intent.getStringExtra("video_steam_path");
            whereFrom = intent.getStringExtra("where_from");
            materialPackagePath = intent.getStringExtra("material_package_path");

            if (filePath == null && "source_feed".equals(whereFrom)) {
                // Material not available locally yet: start downloading its package
                DownloadService.start(this, materialPackagePath, templateId, 1);
            }
        }

        titleLayout = findViewById(R.id.rl_picture_title);
        titleView = findViewById(R.id.picture_title);
        titleView.setOnClickListener(this);
        // Photo grid
        recyclerView = findViewById(R.id.picture_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new ThreeColumnDecoration());
        // Three columns, matching the ThreeColumnDecoration added above.
        GridLayoutManager layoutManager = new GridLayoutManager(this,
                3);
        recyclerView.setLayoutManager(layoutManager);
        photoAdapter = new PhotoAdapter();
        photoAdapter.setOnPhotoClickListener(this);
        recyclerView.setAdapter(photoAdapter);
        // Set up the pop-up window of folder options
        folderPopup = new FolderPopupWindow(this, 1);
        // The popup is given the title view, and its folder adapter reports choices back to
        // onFolderSelected.
        folderPopup.titleView = titleView;
        folderPopup.folderAdapter.folderListener = this;
        // bottom view
        bottomView = findViewById(R.id.picture_selector_bottom_view);
        bottomView.setPictureBottomItemListener(this);
        ImageView backImage = findViewById(R.id.picture_left_back);
        backImage.setOnClickListener(this);
        // loader
        photoLoader = new AlbumLoader(this, 1,
                false, 0L, 0L);
        // The strip gets the same list object, so slot edits made here appear after
        // bottomView.refresh().
        bottomView.setDataList(photoInfoList);
        bottomView.setPitureBottomDoneListener(this);
        // Preloading runs only when a cache directory has been configured.
        if (!TextUtils.isEmpty(Constants.cacheDir)) {
            AppUtil.preloadImage(this, Constants.cacheDir, new NewSelectorBitmapCallback(this));
        }

        // Check permission processing
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            loadAlbums();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppUtil.showPermissionDialog(this, R.string.storage_video_permission_need,
                    new StoragePermissionDeniedListener(this), new StoragePermissionRequestListener(this));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003);
        }
        // Runs after the branches above, so the event is logged on Marshmallow or later whenever
        // no rationale is due, whatever the permission state.
        if (AppUtil.isMarshmallowOrLater() && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppUtil.logFirebaseEvent("event_permission_no", (Bundle) null);
        }

        startTime = System.currentTimeMillis();
        StatusBarUtils.setStatusBarMode(this, false);
        loadAd("YOUR_AD_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50, null, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1005 is the real-time preview that onDone starts when at least one slot has a photo:
        // 1005 keeps the produced video path and refreshes the strip, 1002 closes this screen, and
        // 1006 asks to replace one slot.
        if (requestCode == 1005) {
            if (resultCode == 1005) {
                if (data != null) {
                    videoCreatePath = data.getStringExtra("video_create_path");
                }
                if (bottomView != null) {
                    bottomView.refresh();
                }
            } else if (resultCode == 1002) {
                finish();
            } else if (resultCode == 1006) {
                // The slot index chosen in the preview; this local shadows the field and is copied
                // into it only if it lies inside the list.
                int currentIndex = data.getIntExtra("photo_action_index", 0);
                Log.d("vision_tag", "dark index = " + currentIndex);
                if (photoInfoList != null && photoInfoList.size() > currentIndex) {
                    edited = true;
                    int size = photoInfoList.size();
                    this.currentIndex = currentIndex;
                    // Leaves exactly one slot selected, e.g. index 2 of four slots gives false,
                    // false, true, false.
                    for (int i = 0; i < size; i++) {
                        if (i == currentIndex) {
                            photoInfoList.get(i).selected = true;
                        } else {
                            photoInfoList.get(i).selected = false;
                        }
                    }
                    if (bottomView.getAdapter() != null) {
                        bottomView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 1000) {
            if (resultCode == 1002) {
                finish();
            } else if (resultCode == 1001) {
                if (data != null) {
                    videoCreatePath = data.getStringExtra("video_create_path");
                }
                Bundle param = new Bundle();
                param.putString("param_template_id", templateId);

                int pictureCount = 0;

                if (photoInfoList != null && photoInfoList.size() > 0) {
                    for (PhotoItem photoItem : photoInfoList) {
                        if (photoItem.getUri() != null) {
                            pictureCount++;
                        }
                    }
                }
                param.putInt("param_selected_count", pictureCount);
                AppUtil.logAnalyticsEvent("event_f_edit", param);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Counts slots with a uri; zero means nothing to lose, so the screen logs a cancel and
        // closes without asking.
        int pictureCount = 0;
        if (photoInfoList != null && photoInfoList.size() > 0) {
            for (PhotoItem photoItem : photoInfoList) {
                if (photoItem.getUri() != null) {
                    pictureCount++;
                }
            }
        }

        if (pictureCount > 0) {
            // After a slot replacement from the preview, back re-runs onDone to return to the
            // preview instead of offering to discard.
            if (edited) {
                edited = false;
                onDone();
            } else {
                final ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.messageView.setText(R.string.picture_select_back_tips);
                confirmDialog.positiveButton.setText(R.string.leave);
                confirmDialog.negativeButton.setText(R.string.keep_editing);
                // The listener receives the photo count and the dialog, so leaving can be reported
                // and the dialog closed.
                confirmDialog.listener =
                        new DiscardDialogListener(this, pictureCount, confirmDialog);
                confirmDialog.show();
            }
        } else {
            sendCancelEvent(0);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.picture_title) {
            // The title toggles the folder popup, which opens only once albums have been loaded.
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                if (albumList != null && albumList.size() > 0) {
                    folderPopup.showAsDropDown(titleLayout);
                }
            }
        } else if (viewId == R.id.picture_left_back) {
            // Back first closes an open popup; only a second press goes through onBackPressed.
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Every exit reports RESULT_CLOSE to the caller, whatever the path taken; it is set in onCreate.
        setResult(VideoNewPreviewActivity.RESULT_CLOSE);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Loading needs every entry to be granted; an empty results array leaves result true, so
        // the load still runs. The request code is not checked.
        boolean result = true;
        for (int i : grantResults) {
            result = result && (i == PackageManager.PERMISSION_GRANTED);
        }
        if (result) {
            photoLoader.load(new NewSelectorLoadListener(this));
        }
    }

    /**
     * Same load as the permission callback; the listener delivers the albums to this activity.
     */
    public final void loadAlbums() {
        photoLoader.load(new NewSelectorLoadListener(this));
    }

    /**
     * Logs the template id and how many photos had been picked when the user leaves.
     */
    public final void sendCancelEvent(int pictureCount) {
        Bundle param = new Bundle();
        param.putString("param_template_id", templateId);
        param.putInt("param_selected_count", pictureCount);
        AppUtil.logAnalyticsEvent("event_g_cancel", param);
    }

    @Override
    public void onDone() {
        // Done events within 1000 ms of onCreate are dropped with no navigation and no change to
        // the edited flag.
        if ((System.currentTimeMillis() - startTime) < 1000) {
            return;
        }

        boolean needUpdate = false;
        // Also drives the cyclic pick below: empties in slot order take selectedPhotos[0], [1],
        // ... and wrap around.
        int validPhotoCount = 0; // Number of empty slots filled so far
        if (photoInfoList != null && photoInfoList.size() > 0) {
            selectedPhotos.clear();
            validPhotoCount = 0;
            // The first step: collect the photos already selected
            for (int i = 0; i < photoInfoList.size(); i++) {
                if (photoInfoList.get(i).name != null) {
                    selectedPhotos.add(photoInfoList.get(i));
                }
            }
            // Step 2: fill the empty slots with the selected photos in turn
            if (selectedPhotos.size() > 0) {
                for (int i = 0; i < photoInfoList.size(); i++) {
                    PhotoItem pi = photoInfoList.get(i);
                    if (pi.name == null) {
                        // Example: slots A, empty, B, empty, empty give selectedPhotos A, B; slot
                        // 1 takes index 0 (A), slot 3 index 1 (B), and slot 4 index 2 % 2 = 0 (A).
                        int index = validPhotoCount % (selectedPhotos.size());
                        Log.d("vision_tag", "fullPhotoInfoList" + i + "====>" + index);
                        pi.name = selectedPhotos.get(index).name;
                        File localFile = new File(FileUtils.cropDir);
                        if (!localFile.exists()) {
                            localFile.mkdirs();
                        }
                        if (localFile.canWrite()) {
                            localFile.setWritable(true);
                        }
                        // Set the absolute path
                        String path = FileUtils.cropDir + "crop_" + i + ".jpg";
                        File destFile = new File(path);
                        try {
                            if (!destFile.exists()) {
                                destFile.createNewFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Crops the copied source into the file and, on success, points the slot's
                        // path at it.
                        cropPhoto(i, path);
                        validPhotoCount++;
                        needUpdate = true;
                    }
                }
            }
        }

        Intent intent;
        // With no photo chosen the confirm screen is used, otherwise the real-time preview; the
        // request codes below match what onActivityResult checks.
        if (selectedPhotos.size() <= 0) {
            intent = new Intent(this, VideoConfirmActivity.class);
        } else {
            intent = new Intent(this, VideoRealTimePreviewActivity.class);
        }
        intent.putExtra("small_img_extra", smallImagePath);
        intent.putExtra("video_frame_count", videoFrameCount);
        intent.putExtra("id_extra", templateId);
        intent.putExtra("file_path_extra", filePath);
        // Passes the list including the auto-filled slots, so the next screen sees every slot
        // filled.
        intent.putExtra("photo_info_extra", photoInfoList);
        intent.putExtra("quotes_info_extra", quotesInfoList);
        intent.putExtra("video_steam_path", videoStreamPath);
        intent.putExtra("video_create_path", videoCreatePath);
        intent.putExtra("video_confirm_from",
                "source_new_selector");
        intent.putExtra("h_w_ratio_extra", hwRatio);
        intent.putExtra("where_from", whereFrom);

        if (selectedPhotos.size() <= 0) {
            startActivityForResult(intent, 1000);
        } else {
            startActivityForResult(intent, 1005);
        }
        Bundle param = new Bundle();
        param.putString("param_template_id", templateId);
        param.putInt("param_selected_count", selectedPhotos.size());
        AppUtil.logAnalyticsEvent("event_rtrt_photodone", param);
        // Auto-filled slots schedule a task on the strip 500 ms later; manual picks alone do not.
        if (needUpdate) {
            bottomView.postDelayed(new NewSelectorDismissTask(this), 500);
        }
        edited = false;
    }

    /**
     * Shows the chosen folder's path as the title and its items in the grid.
     */
    @Override
    public void onFolderSelected(String path, List<AlbumItem> photos) {
        titleView.setText(path);
        photoAdapter.setPhotos(photos);
        folderPopup.dismiss();
    }

    @Override
    public void onPhotoClick(final String path) {
        if (currentIndex == -1) {
            AppUtil.showToastWithGravityAndOffset(R.string.fully_prepared, 0, 1, 0);
            return;
        }

        // cropDir is initialised lazily here before it is used to build paths.
        if (FileUtils.cropDir == null) {
            FileUtils.init(this);
        }
        File localFile = new File(FileUtils.cropDir);
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        if (localFile.canWrite()) {
            localFile.setWritable(true);
        }
        // Set the absolute path
        String newPath = FileUtils.cropDir + "crop_" + currentIndex + ".jpg";
        File destFile = new File(newPath);
        try {
            if (!destFile.exists()) {
                destFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BottomItemAdapter adapter = bottomView.getAdapter();
        if (adapter != null) {
            // The strip's selection is backed up before the slot changes.
            adapter.backupSelection();
        }
        // The slots changed, so a previously produced video path is dropped and not forwarded by
        // onDone.
        videoCreatePath = null;
        if (photoInfoList != null && photoInfoList.size() > currentIndex) {
            // The name must be set before cropPhoto, which decodes the image from it.
            photoInfoList.get(currentIndex).name = path;
            cropPhoto(currentIndex, newPath);
            bottomView.refresh();
            // A second update runs 300 ms after the immediate refresh.
            bottomView.postDelayed(new NewSelectorRefreshTask(this), 300);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Slot chosen in the bottom strip becomes the target for the next tapped photo.
        currentIndex = position;
    }

    /**
     * 裁剪照片
     *
     * @param index   序号
     * @param cropDes 输出路径
     */
    public void cropPhoto(int index, String cropDes) {
        try {
            //先旋转后，裁剪
            Bitmap srcBm = BitmapFactory.decodeFile(photoInfoList.get(index).name);
            if (srcBm == null) {
                return;
            }

            ExifInterface exifInterface = new ExifInterface(photoInfoList.get(index).name);
            // Only the three plain rotation tags turn the image; mirrored or transposed tags fall
            // through with 0 degrees.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degrees = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
            if (degrees != 0) {
                srcBm = AppUtil.rotateAndFlipBitmap(srcBm, degrees, false);
            }

            double destW = srcBm.getWidth();
            double destH = srcBm.getHeight();
            double materialW = photoInfoList.get(index).width;
            double materialH = photoInfoList.get(index).height;

            // aspectRatio compares the source height:width with the slot's materialW:materialH;
            // the crop below keeps the full image in one direction and trims the other so its
            // height:width equals materialW:materialH.
            double destAspectRatio = destH / destW;
            double aspectRatio = destAspectRatio / (materialW / materialH);

            int x = 0, y = 0, width = (int) destW, height = (int) destH;
            // Source too wide: e.g. 2000 wide by 1000 tall with materialW 600 and materialH 300
            // gives aspectRatio 0.5 / 2 = 0.25, a width of 500 and x = 750, a centered 500 by 1000
            // strip.
            if (aspectRatio < 1.0) {
                double scaledWidth = destW * aspectRatio;
                width = (int) scaledWidth;
                x = (int) ((destW - scaledWidth) / 2);
            } else if (aspectRatio > 1.0) {
                double scaledHeight = destW * materialW / materialH;
                height = (int) scaledHeight;
                y = (int) ((destH - scaledHeight) * 0.2);
            }

            //裁剪
            Matrix matrix = new Matrix();
            // The scale sets the output to about materialH wide and materialW tall; the 1000 by
            // 500 crop above with materialH 600 and materialW 300 scales by 0.6 both ways to 600
            // by 300.
            float widthScale = (float) materialH / (float) width;
            float heightScale = (float) materialW / (float) height;
            matrix.postScale(widthScale, heightScale);
            Bitmap dstBm = Bitmap.createBitmap(srcBm, x, y, width, height, matrix, true);
            FileUtils.saveBitmap(dstBm, cropDes);
            // The source bitmap is freed once the crop has been saved.
            if (!srcBm.isRecycled()) {
                srcBm.recycle();
            }
            // Only reached after a successful save, so any exception above leaves the slot's
            // previous path.
            photoInfoList.get(index).path = cropDes;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
