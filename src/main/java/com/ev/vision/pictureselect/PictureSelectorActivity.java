/*
 * Lets the user fill a template's numbered image slots from the device gallery, crop each pick,
 * and then build a render description for a video confirm screen. onCreate reads the template
 * folder and the slot list from the Intent, pairs slots with numerically ordered input_image_
 * files, wires the photo grid, folder popup and bottom slot strip, and loads albums once storage
 * permission is granted. The bottom strip sets selectedIndex, a photo tap crops into
 * crop_<selectedIndex>.jpg, and a successful crop stores that URI on the slot. onDone substitutes
 * slot URIs, template files and the watermark into the inc text, adds an output path and starts
 * VideoConfirmActivity, whose result may close this screen.
 */
package com.ev.vision.pictureselect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.model.Constants;
import app.model.NumberedFileComparator;
import app.model.PhotoItem;
import app.net.FileUtils;
import app.picture.adapter.AlbumFolderAdapter;
import app.picture.adapter.BottomListAdapter;
import app.picture.adapter.PhotoAdapter;
import app.picture.folder.FolderPopupWindow;
import app.pictureselect.SelectorBitmapCallback;
import app.pictureselect.SelectorLoadListener;
import app.pictureselect.SelectorPermissionDeniedListener;
import app.pictureselect.SelectorPermissionRequestListener;
import app.pictureselect.SelectorRefreshTask;
import app.pictureselect.album.AlbumItem;
import app.pictureselect.loader.AlbumLoader;
import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoConfirmActivity;
import com.ev.vision.pictureselect.widget.PictureSelectorBottomView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PictureSelectorActivity extends BaseActivity implements
    View.OnClickListener, AlbumFolderAdapter.FolderSelectListener, PhotoAdapter.PhotoClickListener,
    BottomListAdapter.BottomItemSelectListener, PictureSelectorBottomView.PictureSelectorDoneListener {

    /**
     * Created in onCreate; load is called on it both when permission is already held and after a
     * granted request, each time with a new SelectorLoadListener.
     */
    public AlbumLoader loader;

    /**
     * Starts empty and can be replaced through setFolderList; the title click opens the folder
     * popup only while it holds at least one album.
     */
    public List<AlbumItem> folderList = new ArrayList<AlbumItem>();

    public FolderPopupWindow folderPopup;

    public PhotoAdapter adapter;

    public RecyclerView recyclerView;

    public PictureSelectorBottomView bottomView;

    /**
     * Index into dataList of the slot being filled. It names the crop file in onPhotoClick and
     * picks which slot receives a crop result; starts at slot 0.
     */
    public int selectedIndex = 0;

    public RelativeLayout titleLayout;

    public TextView titleView;

    public String templateId;

    /**
     * Template folder that findFilesByPrefix scans for input_image_, template_image_ and
     * template_video_ files.
     */
    public String filePath;

    /**
     * One PhotoItem per slot from the photo_info_extra extra, or null when that extra is absent.
     * An item's uri holds its crop result and its name holds the fallback input file path.
     */
    public ArrayList<PhotoItem> dataList;

    /**
     * Template text whose {$...} placeholders onDone fills in before passing it on.
     */
    public String incPath;

    /**
     * Ratio text whose colon becomes r in the video file name; null falls back to 16r9.
     */
    public String heightWidthRatio;

    public String smallImagePath;

    /**
     * Handed on unchanged to the confirm screen; 0 when the extra is absent.
     */
    public int videoFrameCount;

    /**
     * Request code for VideoConfirmActivity; RESULT_EDIT and RESULT_FINISH are the result codes
     * onActivityResult handles from it.
     */
    public static int REQUEST_VIDEO_CONFIRM = 1000;

    public static int RESULT_EDIT = 1001;

    public static int RESULT_FINISH = 1002;

    // Static accessors used by the helper callback classes.
    public static List getFolderList(PictureSelectorActivity activity) {
        return activity.folderList;
    }

    public static FolderPopupWindow getFolderPopup(PictureSelectorActivity activity) {
        return activity.folderPopup;
    }

    public static PhotoAdapter getAdapter(PictureSelectorActivity activity) {
        return activity.adapter;
    }

    public static int getSelectedIndex(PictureSelectorActivity activity) {
        return activity.selectedIndex;
    }

    public static PictureSelectorBottomView getBottomView(PictureSelectorActivity activity) {
        return activity.bottomView;
    }

    /**
     * Returns the list it stores, so a caller can assign and use it in one expression.
     */
    public static List setFolderList(PictureSelectorActivity activity, List folderList) {
        activity.folderList = folderList;
        return folderList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector);
        Intent intent = getIntent();
        if (intent != null) {
            filePath = intent.getStringExtra("file_path_extra");
            templateId = intent.getStringExtra("id_extra");

            // Files are later assigned to slots by position, so with more than one file they are
            // reordered by NumberedFileComparator's natural ordering; zero or one file needs no
            // sort.
            List<String> fileNames = findFilesByPrefix("input_image_");
            if(fileNames.size() > 1){
                List<NumberedFileComparator> sortedFileInNumber = new ArrayList<NumberedFileComparator>();
                for(String fileName : fileNames){
                    NumberedFileComparator item = new NumberedFileComparator();
                    item.fileName = fileName;
                    sortedFileInNumber.add(item);
                };
                Collections.sort(sortedFileInNumber);
                fileNames.clear();
                for(NumberedFileComparator item : sortedFileInNumber){
                    fileNames.add(item.fileName);
                };
            }

            dataList = (ArrayList<PhotoItem>) intent.getSerializableExtra("photo_info_extra");
            incPath = intent.getStringExtra("inc_extra");
            heightWidthRatio = intent.getStringExtra("h_w_ratio_extra");
            smallImagePath = intent.getStringExtra("small_img_extra");
            videoFrameCount = intent.getIntExtra("video_frame_count", 0);
            // Only the first min(slots, files) slots get a fallback path; for example 5 slots and
            // 3 files leave slots 3 and 4 with the name they arrived with.
            if(dataList != null){
                int dataSize = dataList.size();
                int fineNameSize = fileNames.size();
                int miniSize = Math.min(dataSize, fineNameSize);
                for(int i = 0; i < miniSize; i++){
                    dataList.get(i).name = fileNames.get(i);
                }
            }
        }
        titleLayout = findViewById(R.id.rl_picture_title);
        titleView = findViewById(R.id.picture_title);
        titleView.setOnClickListener(this);
        recyclerView = findViewById(R.id.picture_recycler);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PhotoAdapter();
        adapter.setOnPhotoClickListener(this);
        recyclerView.setAdapter(adapter);
        folderPopup = new FolderPopupWindow(this, 1);
        folderPopup.setTitleView(titleView);
        folderPopup.setFolderListener(this);
        bottomView = findViewById(R.id.picture_selector_bottom_view);
        bottomView.setPictureBottomItemListener(this);
        findViewById(R.id.picture_left_back).setOnClickListener(this);

        loader = new AlbumLoader(this, 1, false, 0L, 0L);

        bottomView.setDataList(dataList);

        bottomView.setPitureBottomDoneListener(this);

        // Image preloading runs only when a cache directory has been set.
        if (!TextUtils.isEmpty(Constants.cacheDir)) {
            AppUtil.preloadImage(this, Constants.cacheDir,
                new SelectorBitmapCallback(this));
        }

        // Albums load at once if storage access is held; otherwise a rationale dialog or a direct
        // request with code 1003 comes first, and loading resumes in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED) {
            loadPictures();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AppUtil.showPermissionDialog(this, R.string.storage_permission_confirmation,
                    new SelectorPermissionDeniedListener(this), new SelectorPermissionRequestListener(this));
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
            }
        }
    }

    public final void loadPictures() {
        loader.load(new SelectorLoadListener(this));
    }

    /**
     * Counts only slots holding a crop URI, so slots that would use their fallback input file are
     * not included in the cancel event.
     */
    public final void reportCancelEvent(){
        Bundle params = new Bundle();
        params.putString("param_template_id", templateId);
        int selectedPicCount = 0;
        if(dataList != null && dataList.size() > 0){
            for(PhotoItem item : dataList){
                if(item.getUri() != null){
                    selectedPicCount++;
                }
            }
        }
        params.putInt("param_selected_count", selectedPicCount);
        AppUtil.logAnalyticsEvent("event_g_cancel", params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop writes its URI into the slot at selectedIndex; a null output or an
        // index past the end of dataList leaves the slots unchanged, though the event and the
        // delayed refresh still run.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            if(dataList != null && dataList.size() > selectedIndex){
                if(resultUri != null){
                    dataList.get(selectedIndex).setUri(resultUri);
                    bottomView.refreshSelection();
                }
            }
            Bundle params = new Bundle();
            params.putString("param_template_id", templateId);
            AppUtil.logAnalyticsEvent("event_g_adok", params);
            // SelectorRefreshTask runs about 300 ms later on the bottom view's message queue.
            bottomView.postDelayed(new SelectorRefreshTask(this), 300);
        }else if(requestCode == REQUEST_VIDEO_CONFIRM){
            if (resultCode == RESULT_FINISH) {
                finish();
            } else if (resultCode == RESULT_EDIT) {
                Bundle params = new Bundle();
                params.putString("param_template_id", templateId);
                int selectedPicCount = 0;
                if(dataList != null && dataList.size() > 0){
                    for(PhotoItem item : dataList){
                        if(item.getUri() != null){
                            selectedPicCount++;
                        }
                    }
                }
                params.putInt("param_selected_count", selectedPicCount);
                AppUtil.logAnalyticsEvent("event_f_edit", params);
            }
        }

    }

    @Override
    public void onBackPressed() {
        reportCancelEvent();
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.picture_title){
            // The title toggles the folder popup.
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                if (folderList != null && folderList.size() > 0) {
                    folderPopup.showAsDropDown(titleLayout);
                }
            }
        }else if(viewId == R.id.picture_left_back){
            // The back button first closes an open popup; only with the popup closed does it log
            // the cancel and finish.
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                reportCancelEvent();
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves isAllGranted true, so the load still starts; the
        // request code is not checked.
        boolean isAllGranted = true;
        for (int grantResult : grantResults) {
            isAllGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (isAllGranted) {
            loader.load(new SelectorLoadListener(this));
        }
    }

    @Override
    public void onDone() {
        Intent intent = new Intent(PictureSelectorActivity.this, VideoConfirmActivity.class);
        List<Uri> selectedImageUriList = new ArrayList<>();
        // Builds exactly one URI per slot in slot order, so list index i always matches
        // placeholder {$input_image_i}.
        for(int i = 0; i < dataList.size(); i++) {
            PhotoItem photoItem = dataList.get(i);
            if (photoItem.getUri() != null) {
                selectedImageUriList.add(photoItem.getUri());
                // decodeFile returns null when the file can't be decoded, and such a file is left
                // as it is. The bitmap is rescaled only when it is smaller than the target
                // in both dimensions; the result overwrites the crop file for this slot.
                Bitmap bmp = BitmapFactory.decodeFile(photoItem.getUri().getPath());
                if (bmp != null && bmp.getHeight() < photoItem.height
                        && bmp.getWidth() < photoItem.width) {
                    Bitmap bm = AppUtil.scaleBitmap(bmp,
                            photoItem.width, photoItem.height);
                    FileUtils.saveBitmapToDir(bm, FileUtils.cropDir, "crop_" + i + ".jpg");
                }
            } else {
                // An item with no cropped URI falls back to the input_image_ file whose path was
                // stored in name during onCreate. If that file is missing, an empty URI keeps the
                // slot's placeholder index for the later items, and a failure event is logged.
                File file = null;
                if (!TextUtils.isEmpty(photoItem.name)) {
                    file = new File(photoItem.name);
                }
                if (file != null && file.exists()) {
                    selectedImageUriList.add(Uri.fromFile(file));
                } else {
                    selectedImageUriList.add(Uri.EMPTY);
                    Bundle params = new Bundle();
                    params.putString("param_template_id", templateId);
                    AppUtil.logAnalyticsEvent("event_g_generate_failed", params);
                }
            }
        }

        StringBuilder sb1 = new StringBuilder(incPath);
        // Expects {$input_image_0} to {$input_image_n-1} all to appear in incPath; each URI,
        // including Uri.EMPTY whose text is empty, replaces the first occurrence. With 3 slots,
        // placeholders 0, 1 and 2 are replaced.
        for (int i = 0; i < selectedImageUriList.size(); i++) {
            // inc文件里面图片标识符为：{$input_image_n}；
            String placeHolder = "{$" + "input_image_" + i + "}";
            int start = sb1.indexOf(placeHolder);
            int end = start + placeHolder.length();
            sb1.replace(start, end, selectedImageUriList.get(i).toString());
        }
        String incWithInputImg = sb1.toString();
        // Template images and videos are numbered in the order findFilesByPrefix returns them,
        // which is not sorted here.
        String incWithTeplimg = replacePlaceholders(incWithInputImg, "template_image_",
            findFilesByPrefix("template_image_"));
        String incWithTeplvideo = replacePlaceholders(incWithTeplimg, "template_video_",
            findFilesByPrefix("template_video_"));
        String hoohMarkPath = FileUtils.getWatermarkPath();
        sb1 = new StringBuilder(incWithTeplvideo);
        int count = 0;
        // Replaces the watermark placeholder at most twice: the loop stops when none is found, or
        // after the second replacement because count has reached 1.
        while (true) {
            int start = sb1.indexOf("{$hooah_mark_0}");
            if(start > 0){
                int end = start + "{$hooah_mark_0}".length();
                sb1.replace(start, end, hoohMarkPath);
            }else{
                break;
            }
            if(count >= 1){
                break;
            }else{
                count++;
            }
        }

        String finalIncPath = sb1.toString();

        // Makes sure the output folder exists before its path is handed to the confirm screen.
        File hooFileDir = new File(FileUtils.hooDirPath);
        if (!hooFileDir.exists()) {
            hooFileDir.mkdirs();
        }

        // For example a ratio of 9:16 gives a name of the form
        // video<templateId>_9r16_<millis>.mp4.
        String heightWidth = "16r9";
        if(heightWidthRatio != null){
            heightWidth = heightWidthRatio.replace(":", "r");
        }

        String videoName = "video" + templateId + "_" + heightWidth + "_" +
            System.currentTimeMillis() + ".mp4";
        String videoPath = FileUtils.hooDirPath + File.separator + videoName;

        // The filled template and the output video path travel in one extra, joined by #.
        intent.putExtra("inc_extra", finalIncPath + "#" + videoPath);
        intent.putExtra("small_img_extra", smallImagePath);
        intent.putExtra("video_frame_count", videoFrameCount);
        intent.putExtra("id_extra", templateId);

        startActivityForResult(intent, REQUEST_VIDEO_CONFIRM);

        // Logged after the confirm screen is started; like the cancel event, it counts only slots
        // with a crop URI.
        Bundle params = new Bundle();
        params.putString("param_template_id", templateId);
        int selectedPicCount = 0;
        if(dataList != null && dataList.size() > 0){
            for(PhotoItem item : dataList){
                if(item.getUri() != null){
                    selectedPicCount++;
                }
            }
        }
        params.putInt("param_selected_count", selectedPicCount);
        AppUtil.logAnalyticsEvent("event_g_generate", params);
    }

    /**
     * Returns absolute paths of files directly in filePath whose names start with prefix, in
     * listing order; a missing or empty folder gives an empty list, and the result is never null.
     */
    public final List<String> findFilesByPrefix(String prefix) {
        List<String> fileList = new ArrayList<>();
        File[] files = FileUtils.listFilesSafe(filePath);
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.getName().startsWith(prefix)) {
                    fileList.add(file.getAbsolutePath());
                }
            }
        }
        return fileList;
    }

    @Override
    public void onFolderSelected(String folderName, List<AlbumItem> photos) {
        titleView.setText(folderName);
        adapter.setPhotos(photos);
        folderPopup.dismiss();
    }

    @Override
    public void onPhotoClick(String imagePath) {
        File cropDir = new File(FileUtils.cropDir);
        if (!cropDir.exists()) {
            cropDir.mkdirs();
        }
        if (cropDir.canWrite()) {
            cropDir.setWritable(true);
        }
        String cropImagePath = FileUtils.cropDir + "crop_" + selectedIndex + ".jpg";
        File cropFile = new File(cropImagePath);
        // A failure to create the file is only printed, and the crop is still attempted.
        try {
            if(!cropFile.exists()){
                cropFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PhotoItem photoItem = null;
        if(dataList != null && dataList.size() > selectedIndex){
            photoItem = dataList.get(selectedIndex);
        }

        if(photoItem != null){
            AppUtil.startCrop(this, imagePath, cropImagePath, photoItem.width,
                photoItem.height, "");
        }
    }

    @Override
    public void onItemSelected(int selectedIndex) {
        // Called by the bottom strip; the index is not checked here, and onPhotoClick and
        // onActivityResult check it against dataList before use.
        this.selectedIndex = selectedIndex;
    }

    // Replaces each {$<prefix>n} placeholder with the n-th path.
    public final String replacePlaceholders(String inc, String prefix, List<String> paths) {
        StringBuilder sb = new StringBuilder(inc);
        for(int i = 0; i < paths.size(); i++){
            String placeHolder = "{$" + prefix + i + "}";
            int start = sb.indexOf(placeHolder);
            if(start > 0){
                int end = start + placeHolder.length();
                sb.replace(start, end, paths.get(i));
            }
        }
        return sb.toString();
    }

}
