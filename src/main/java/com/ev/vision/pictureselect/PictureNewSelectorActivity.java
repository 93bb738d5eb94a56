/*
 * Screen for picking photos to fill a template's slots: it reads template and slot data from the
 * launching intent, loads albums into a four-column grid once storage permission is granted, and
 * shows the slots in a bottom view. A tapped photo path goes into the slot at currentPosition,
 * which the bottom view sets through onItemSelected, and is cropped to a per-slot file. When done
 * is pressed, empty slots are filled in turn from the chosen photos and cropped, and the next
 * activity is started with request code 1005 for real-time preview or 1000 for confirmation.
 * Results from these activities either close this screen or refresh the selection, and several
 * steps log analytics events.
 */
package com.ev.vision.pictureselect;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.model.Constants;
import app.model.PhotoItem;
import app.model.QuoteItem;
import app.net.FileUtils;
import app.pictureselect.DiscardDialogListener;
import app.pictureselect.NewSelectorBitmapCallback;
import app.pictureselect.NewSelectorDismissTask;
import app.pictureselect.NewSelectorLoadListener;
import app.pictureselect.NewSelectorRefreshTask;
import app.pictureselect.StoragePermissionDeniedListener;
import app.pictureselect.StoragePermissionRequestListener;
import app.picture.adapter.AlbumFolderAdapter;
import app.picture.adapter.PhotoAdapter;
import app.picture.adapter.PictureBottomAdapter;
import app.picture.folder.FolderPopupWindow;
import app.pictureselect.album.AlbumItem;
import app.pictureselect.loader.AlbumLoader;
import app.ui.vision.ConfirmDialog;
import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.download.DownloadService;
import com.ev.vision.pictureselect.widget.PictureNewSelectorBottomView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 素材选择界面
 */
public class PictureNewSelectorActivity extends BaseActivity implements View.OnClickListener,
        AlbumFolderAdapter.FolderSelectListener, PhotoAdapter.PhotoClickListener,
        PictureBottomAdapter.OnItemSelectedListener, PictureNewSelectorBottomView.PictureNewSelectorDoneListener {

    /**
     * filePath: when this is null and whereFrom is "source_feed", onCreate starts a template
     * download.
     */
    public String filePath;

    public String templateId;

    public String videoCreatePath;

    public String smallImagePath;

    public int videoFrameCount;

    public String heightWidthRatio;

    public String videoStreamPath;

    public String materialPackagePath;

    public String whereFrom;

    /**
     * Set only at the end of onCreate, so the one-second guard in onDone counts from when the
     * screen was created, not from the last tap.
     */
    public long lastClickTime;

    public RelativeLayout titleLayout;

    public TextView titleText;

    public RecyclerView pictureRecycler;

    public PictureNewSelectorBottomView bottomView;

    public PhotoAdapter photoAdapter;

    public FolderPopupWindow folderPopup;

    public List<AlbumItem> folders = new ArrayList<AlbumItem>();

    public ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();
    /**
     * Slot list from the intent, one PhotoItem per slot; a slot holds a photo when its name is
     * set, and cropPhoto writes its crop file path into path.
     */
    public ArrayList<PhotoItem> photoInfoList;
    public ArrayList<QuoteItem> quotesInfoList = new ArrayList<QuoteItem>();

    /**
     * Album loader built in onCreate; load is called only once storage permission is granted.
     */
    public AlbumLoader imageCropper;

    /**
     * 当前手动选择的素材下标
     */
    public int currentPosition = 0;

    /**
     * These static accessors read and set this activity's fields through an instance passed in,
     * and dispatchCancelEvent forwards to sendCancelEvent.
     */
    public static List getFolders(PictureNewSelectorActivity activity) {
        return activity.folders;
    }

    public static FolderPopupWindow getFolderPopup(PictureNewSelectorActivity activity) {
        return activity.folderPopup;
    }

    public static PhotoAdapter getPhotoAdapter(PictureNewSelectorActivity activity) {
        return activity.photoAdapter;
    }

    public static int getCurrentPosition(PictureNewSelectorActivity activity) {
        return activity.currentPosition;
    }

    public static PictureNewSelectorBottomView getBottomView(PictureNewSelectorActivity activity) {
        return activity.bottomView;
    }

    public static List setFolders(PictureNewSelectorActivity activity, List folders) {
        activity.folders = folders;
        return folders;
    }

    public static void dispatchCancelEvent(PictureNewSelectorActivity activity, int selectedNum) {
        activity.sendCancelEvent(selectedNum);
    }

    /**
     * The loader reports its results to a NewSelectorLoadListener built with this activity.
     */
    public final void startLoading() {
        imageCropper.load(new NewSelectorLoadListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1005 is the real-time preview started by onDone: result 1005 keeps the returned
        // video path and refreshes the bottom selection, result 1002 closes this screen too.
        if (requestCode == 1005) {
            if (resultCode == 1005) {
                if (data != null) {
                    videoCreatePath = data.getStringExtra("video_create_path");
                }
                if (bottomView != null) {
                    bottomView.refreshSelection();
                }
            } else if (resultCode == 1002) {
                finish();
            }
        }
        // Request 1000 is the confirm screen started by onDone when no photo was chosen: result
        // 1002 closes this screen, result 1001 stores the video path and logs an edit event.
        if (requestCode == 1000) {
            if (resultCode == 1002) {
                finish();
            } else if (resultCode == 1001) {
                if (data != null) {
                    videoCreatePath = data.getStringExtra("video_create_path");
                }
                Bundle bundle = new Bundle();
                bundle.putString("param_template_id", templateId);
                int selectedNum = 0;
                // Counts slots that have a URI; with three slots where two have URIs,
                // param_selected_count is 2.
                if (photoInfoList != null && photoInfoList.size() > 0) {
                    for (PhotoItem photoInfo : photoInfoList) {
                        if (photoInfo.getUri() != null) {
                            selectedNum++;
                        }
                    }
                }
                bundle.putInt("param_selected_count", selectedNum);
                AppUtil.logAnalyticsEvent("event_f_edit", bundle);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 返回提问
        int selectedNum = 0;
        // Counts filled slots by URI, as in onActivityResult.
        if (photoInfoList != null && photoInfoList.size() > 0) {
            for (PhotoItem photoInfo : photoInfoList) {
                if (photoInfo.getUri() != null) {
                    selectedNum++;
                }
            }
        }
        // When any slot is filled, leaving requires confirming a dialog whose listener gets the
        // count; with none filled, the cancel event is logged with 0 and the screen closes at
        // once.
        if (selectedNum > 0) {
            final ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.messageView.setText(R.string.picture_select_back_tips);
            dialog.positiveButton.setText(R.string.leave);
            dialog.negativeButton.setText(R.string.keep_editing);
            dialog.listener = new DiscardDialogListener(this, selectedNum, dialog);
            dialog.show();
        } else {
            sendCancelEvent(0);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picture_left_back:
                // The back arrow first closes an open folder popup and only otherwise acts as a
                // system back press.
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.picture_title:
                if (folderPopup.isShowing()) {
                    folderPopup.dismiss();
                } else {
                    // The folder popup opens only once at least one folder has been loaded.
                    if (folders != null && folders.size() > 0) {
                        folderPopup.showAsDropDown(titleLayout);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_new_selector);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("file_path_extra");
            templateId = intent.getStringExtra("id_extra");
            // These casts need the extras to be ArrayLists; a missing extra gives null, which
            // later code checks for photoInfoList.
            photoInfoList = (ArrayList<PhotoItem>) intent.getSerializableExtra("photo_info_extra");
            quotesInfoList = (ArrayList<QuoteItem>) intent.getSerializableExtra("quotes_info_extra");
            intent.getStringExtra("inc_extra");
            heightWidthRatio = intent.getStringExtra("h_w_ratio_extra");
            smallImagePath = intent.getStringExtra("small_img_extra");
            videoFrameCount = intent.getIntExtra("video_frame_count", 0);
            Log.d("vision_tag", "ps fm = " + videoFrameCount);
            videoStreamPath = intent.getStringExtra("video_steam_path");
            //跳转来源
            whereFrom = intent.getStringExtra("where_from");
            //素材包路径
            materialPackagePath = intent.getStringExtra("material_package_path");
            // No local file and a start from the feed means the template material is not here yet,
            // so the download service is started.
            if (filePath == null && "source_feed".equals(whereFrom)) {
                //模板下载
                DownloadService.start(this, materialPackagePath, templateId, 1);
            }
        }
        titleLayout = findViewById(R.id.rl_picture_title);
        titleText = findViewById(R.id.picture_title);
        titleText.setOnClickListener(this);

        pictureRecycler = findViewById(R.id.picture_recycler);
        pictureRecycler.setHasFixedSize(true);
        // Four photos per row; the grid's size is fixed so item changes do not resize it.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        pictureRecycler.setLayoutManager(layoutManager);

        photoAdapter = new PhotoAdapter();
        photoAdapter.setOnPhotoClickListener(this);
        pictureRecycler.setAdapter(photoAdapter);

        folderPopup = new FolderPopupWindow(this, 1);
        folderPopup.setTitleView(titleText);
        folderPopup.setFolderListener(this);

        bottomView = findViewById(R.id.picture_selector_bottom_view);
        bottomView.setPictureBottomItemListener(this);

        findViewById(R.id.picture_left_back).setOnClickListener(this);

        // Created before the permission check below because startLoading uses it right away when
        // permission is already granted.
        imageCropper = new AlbumLoader(this, 1, false, 0L, 0L);
        // Passes the intent's slot list to the bottom view; a null list is left out there.
        bottomView.setDataList(photoInfoList);
        //底部完成监听
        bottomView.setPitureBottomDoneListener(this);
        if (!TextUtils.isEmpty(Constants.cacheDir)) {
            AppUtil.preloadImage(this, Constants.cacheDir, new NewSelectorBitmapCallback(this));
        }
        // 0 is PERMISSION_GRANTED. Otherwise the app explains the need in a dialog when Android
        // asks for a rationale, or asks directly with request code 1003.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == 0) {
            startLoading();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppUtil.showPermissionDialog(this, R.string.storage_permission_confirmation, new StoragePermissionDeniedListener(this), new StoragePermissionRequestListener(this));
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1003);
        }
        lastClickTime = System.currentTimeMillis();

    }

    @Override
    public void onDestroy() {
        // Sets the close result before the activity is torn down so the caller receives it.
        setResult(VideoNewPreviewActivity.RESULT_CLOSE);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasPermission = true;
        // Once any result is not granted the flag stays false, so loading starts only when all are
        // granted; an empty results array leaves it true.
        for (int result : grantResults) {
            if (!hasPermission || result != 0) {
                hasPermission = false;
            } else {
                hasPermission = true;
            }
        }
        if (hasPermission) {
            imageCropper.load(new NewSelectorLoadListener(this));
        }
    }

    /**
     * Logs the cancel event with the template id and the number of filled slots.
     */
    public final void sendCancelEvent(int selectedNum) {
        Bundle cancelBundle = new Bundle();
        cancelBundle.putString("param_template_id", templateId);
        cancelBundle.putInt("param_selected_count", selectedNum);
        AppUtil.logAnalyticsEvent("event_g_cancel", cancelBundle);
    }

    @Override
    public void onDone() {
        long clickTime = System.currentTimeMillis();
        // Done taps within one second of lastClickTime are ignored.
        if ((clickTime - lastClickTime) < 1000) {
            return;
        }
        int autoElimination = 0;
        if (photoInfoList != null && photoInfoList.size() > 0) {
            // Rebuilds the chosen photos from slots whose name is set, in slot order.
            selectedPhotos.clear();
            for (int i = 0; i < photoInfoList.size(); i++) {
                if (photoInfoList.get(i).name != null) {
                    selectedPhotos.add(photoInfoList.get(i));
                }
            }

            if (selectedPhotos.size() > 0) {
                // Fills each empty slot in turn from the chosen photos, wrapping round with k
                // modulo their count; for slots [A, null, B, null, null] the empty ones get A, B
                // and A.
                int k = 0;
                for (int i = 0; i < photoInfoList.size(); i++) {
                    PhotoItem data = photoInfoList.get(i);
                    if (data.name == null) {
                        int temp = k % selectedPhotos.size();
                        Log.d("vision_tag", "fullPhotoInfoList" + i + "====>" + temp);
                        data.name = selectedPhotos.get(temp).name;
                        k++;

                        // Each filled slot needs its own crop_<slot>.jpg in the crop folder, which
                        // is created if missing.
                        File dp = new File(FileUtils.cropDir);
                        if (!dp.exists()) {
                            dp.mkdirs();
                        }
                        if (dp.canWrite()) {
                            dp.setWritable(true);
                        }
                        String cropPath = FileUtils.cropDir + "crop_" + i
                                + ".jpg";
                        File cropFile = new File(cropPath);
                        try {
                            if (!cropFile.exists()) {
                                cropFile.createNewFile();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // 照片裁剪
                        cropPhoto(i, cropPath);
                        // Records that slots were filled here, so the dismiss task is posted after
                        // the next activity starts.
                        autoElimination = 1;
                    }
                }
            }
        }
        Intent intent; // 是否打开实时预览页面
        // With at least one chosen photo the real-time preview opens; with none, the confirm
        // screen opens.
        if (selectedPhotos.size() > 0) {
            intent = new Intent(this,
                    VideoRealTimePreviewActivity.class);
        } else {
            intent = new Intent(this,
                    VideoConfirmActivity.class);
        }
        intent.putExtra("small_img_extra",
                smallImagePath);
        intent.putExtra("video_frame_count",
                videoFrameCount);
        //模板id
        intent.putExtra("id_extra", templateId);
        intent.putExtra("file_path_extra",
                filePath);
        intent.putExtra("photo_info_extra",
                photoInfoList);
        intent.putExtra("quotes_info_extra",
                quotesInfoList);
        intent.putExtra("video_steam_path", videoStreamPath);
        intent.putExtra("video_create_path", videoCreatePath);
        intent.putExtra("video_confirm_from", "source_new_selector");
        intent.putExtra("h_w_ratio_extra", heightWidthRatio);
        intent.putExtra("where_from", whereFrom);
        // The request code tells onActivityResult which screen returned: 1000 for confirm, 1005
        // for preview.
        if (selectedPhotos.size() <= 0) {
            startActivityForResult(intent, 1000);
        } else {
            startActivityForResult(intent, 1005);
        }
        Bundle realTimeBundle = new Bundle();
        realTimeBundle.putString("param_template_id", templateId);
        // Logs the number of photos the user chose, not counting slots filled by wrapping round.
        realTimeBundle.putInt("param_selected_count", selectedPhotos.size());
        AppUtil.logAnalyticsEvent("event_rtrt_photodone", realTimeBundle);
        if (autoElimination == 1) {
            // Runs the dismiss task half a second later on the bottom view's message queue.
            bottomView.postDelayed(new NewSelectorDismissTask(this), 500);
        }
    }

    @Override
    public void onFolderSelected(String folderTitle, List<AlbumItem> photos) {
        // Shows the chosen folder's name as the title and its photos in the grid, then closes the
        // popup.
        titleText.setText(folderTitle);
        photoAdapter.setPhotos(photos);
        folderPopup.dismiss();
    }

    @Override
    public void onPhotoClick(String photoPath) {
        // -1 means no slot is selected to take a photo, so a toast is shown and nothing changes.
        if (currentPosition == -1) {
            AppUtil.showToastWithGravityAndOffset(R.string.fully_prepared, 0, 1, 0);
            return;
        }
        // The crop folder path comes from FileUtils.init when it has not been set yet.
        if (FileUtils.cropDir == null) {
            FileUtils.init(this);
        }
        File dp = new File(FileUtils.cropDir);
        if (!dp.exists()) {
            dp.mkdirs();
        }
        if (dp.canWrite()) {
            dp.setWritable(true);
        }
        // The crop file is named after the selected slot, so picking again for the same slot
        // reuses crop_<slot>.jpg.
        String cropPath = FileUtils.cropDir + "crop_" + currentPosition
                + ".jpg";
        File cropFile = new File(cropPath);
        try {
            if (!cropFile.exists()) {
                cropFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PictureBottomAdapter adapter = bottomView.getAdapter();
        if (adapter != null) {
            // The bottom adapter backs up its items before the slot below is changed.
            adapter.backupItems();
        }
        // The selection is changing, so the video path from an earlier preview is dropped and is
        // not passed to the next screen.
        videoCreatePath = null;
        // Stops when there is no slot list or the selected slot is outside it; the crop file above
        // has already been created by then.
        if (photoInfoList == null || photoInfoList.size() <= currentPosition) {
            return;
        }
        // The slot takes the tapped path first because cropPhoto reads the source file from the
        // slot's name.
        photoInfoList.get(currentPosition).name = photoPath;
        cropPhoto(currentPosition, cropPath);

        bottomView.refreshSelection();
        // Runs the refresh task 300 ms after the bottom view refreshes its selection.
        bottomView.postDelayed(new NewSelectorRefreshTask(this), 300);
    }

    /**
     * Decodes the slot's source photo, turns it upright by its EXIF orientation, crops it to the
     * slot's aspect ratio, scales it to the slot's size and saves it, then points the slot's path
     * at the saved file. If the file cannot be decoded the slot is left unchanged.
     */
    public void cropPhoto(int position, String cropOutputPath) {
        try {
            Bitmap croppedImage = BitmapFactory.decodeFile(photoInfoList.get(position).name);
            if (croppedImage == null) {
                return;
            }
            ExifInterface exifInterface = new ExifInterface(photoInfoList.get(
                    position).name);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            // Only the 90, 180 and 270 degree EXIF values rotate the photo; normal, flipped or
            // missing orientation leaves rotate at 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            if (rotate != 0) {
                // 将照片按照拍照时的角度旋转，以便后续对画布进行裁剪
                croppedImage = AppUtil.rotateAndFlipBitmap(croppedImage, rotate, false);
            }
            double bitW = croppedImage.getWidth();
            double bitH = croppedImage.getHeight();
            double scaleW = photoInfoList.get(position).width;
            double scaleH = photoInfoList.get(position).height;

            int bitMapW = (int) bitW;
            int bitMapH = (int) bitH;
            int paddingX = 0;
            int paddingY = 0;

            // Compares the photo's height-to-width ratio with the slot's: below 1 the width is cut
            // down, above 1 the height is, and exactly 1 keeps the whole image.
            double scaleResult = (bitH / bitW) / (scaleW / scaleH);
            // Example for a square 100x100 slot: a 2000x1000 photo gives 0.5, so the crop is 1000
            // wide starting at x = 500, centred.
            if (scaleResult < 1) {
                double cropW = bitW * scaleResult;
                bitMapW = (int) cropW;
                paddingX = (int) ((bitW - cropW) / 2);
            } else if (scaleResult > 1) {
                double cropH = bitW * scaleW / scaleH;
                paddingY = (int) ((bitH - cropH) * 0.2);
                bitMapH = (int) cropH;
            }
            Matrix matrix = new Matrix();
            // For the square examples above the matrix scales by 100 / 1000 on each axis, so the
            // saved crop is 100x100.
            matrix.postScale((float) scaleH / (float) bitMapW, (float) scaleW
                    / (float) bitMapH);
            // 存储照片
            FileUtils.saveBitmap(Bitmap.createBitmap(croppedImage, paddingX, paddingY,
                    bitMapW, bitMapH, matrix, true), cropOutputPath);
            // 释放照片资源
            if (!croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
            // Set only after the save succeeds; a failure throws into a catch below and leaves the
            // old path.
            photoInfoList.get(position).path = cropOutputPath;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Called by the bottom view's adapter; onPhotoClick writes the next tapped photo into this
        // slot, and -1 makes it refuse.
        currentPosition = position;
    }
}
