/*
 * Shows one photo and offers sharing and deletion for it, logging analytics along the way. The
 * image comes either from the static previewBitmap, set before launch, or from a file path in the
 * launching intent. Only the path route fills photoFile, localPath and workPos, which the share
 * and delete branches of onClick depend on. onCreate also checks the write storage permission, and
 * once it is held or granted, message 1000 is posted to the handler. A confirmed delete arrives
 * through onConfirm, which removes the file and hands the work position back to the caller.
 */
package com.ev.vision.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.util.AppUtil;

import app.base.BaseActivity;
import app.base.StorageDeniedClickListener;
import app.base.StoragePermissionRequestListener;
import app.base.SavePhotoHandler;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import app.ui.vision.WorksDeleteDialog;

import com.ev.hoo.R;

import java.io.File;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener, WorksDeleteDialog.WorksDeleteListener {

    /**
     * Static, so it is shared by every instance and stays set until onDestroy clears it; a
     * non-null value takes priority over the intent extras.
     */
    public static Bitmap previewBitmap;
    public ImageView photoImage;
    public View deleteView;

    /**
     * Raised only in the share_whats_app branch, then reported by both back handlers.
     */
    public int shareCount;
    /**
     * Set in onCreate. The back handlers report now minus this as the page duration in
     * milliseconds, e.g. opened at 1000000 and left at 1004500 gives "4500".
     */
    public long startTime;
    public File photoFile = null;

    public static File getPhotoFile(ConfirmActivity a) { return a.photoFile; }
    public static void setPhotoFile(ConfirmActivity a, File file) { a.photoFile = file; }
    public String localPath;
    /**
     * Stays -1 unless the intent supplies a position, and -1 keeps the delete dialog from opening.
     */
    public int workPos = -1;

    /**
     * Bound to this activity; only message 1000 is sent to it here, and only after the permission
     * is confirmed.
     */
    public Handler handler = new SavePhotoHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_activity);
        startTime = System.currentTimeMillis();
        Intent intent = getIntent();
        photoImage = findViewById(R.id.confirm_photo_image);
        deleteView = findViewById(R.id.confirm_delete);
        // With a preview bitmap the delete button is hidden and photoFile stays null, so every
        // share button only logs its event.
        if (previewBitmap != null) {
            //show bitmap directly
            photoImage.setImageBitmap(previewBitmap);
            deleteView.setVisibility(View.GONE);
        } else if (intent != null) {
            localPath = intent.getStringExtra("video_local_path_extra");
            workPos = intent.getIntExtra("video_work_pos_extra", -1);
            // photoFile is set only when the path extra exists; an intent without it leaves the
            // image empty but still shows the delete button.
            if (localPath != null) {
                photoFile = new File(localPath);
                AppUtil.loadImageFromUri(this, Uri.fromFile(new File(localPath)),R.drawable.default_icon_9,photoImage);
            }
            deleteView.setVisibility(View.VISIBLE);
        }
        View backView = findViewById(R.id.confirm_back);
        View shareLink = findViewById(R.id.share_link);
        View shareWhatsApp = findViewById(R.id.share_whats_app);
        View shareFacebook = findViewById(R.id.share_facebook);
        View shareInst = findViewById(R.id.share_inst);
        backView.setOnClickListener(this);
        shareLink.setOnClickListener(this);
        shareWhatsApp.setOnClickListener(this);
        shareFacebook.setOnClickListener(this);
        shareInst.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        checkSavePermission();
        StatusBarUtils.adjustTopHeight(findViewById(R.id.confirm_top_view));

        StatusBarUtils.setStatusBarMode(this,false);
    }

    private void checkSavePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //no permission,request
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // When the user has refused before, a dialog explains the need first, and its two
                // listeners handle the refusal or the new request.
                AppUtil.showPermissionDialog(this, R.string.storage_permission_confirmation,
                        new StorageDeniedClickListener(this),
                        new StoragePermissionRequestListener(this));
            } else {
                // Request code 10000 is not checked in onRequestPermissionsResult, which treats
                // every result the same way.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        10000);
                Log.d("vision_tag", "confirm activity no save permission, request");
            }
        } else {
            handler.sendEmptyMessage(1000);
            Log.d("vision_tag", "confirm activity have save permission");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Starts true, so an empty grantResults array, as from an interrupted request, counts as
        // granted and still sends message 1000; {GRANTED, DENIED} ends false.
        boolean allGranted = true;
        for (int r : grantResults) {
            allGranted = allGranted && (r == PackageManager.PERMISSION_GRANTED);
        }
        if (allGranted) {
            handler.sendEmptyMessage(1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static bitmap keeps the next launch from showing this preview instead of
        // its own intent's file.
        previewBitmap = null;
    }

    @Override
    public void onBackPressed() {
        // finish only schedules the close, so the bundle below is still built and logged; its
        // event name differs from the back button's.
        finish();
        Bundle bundle = new Bundle();
        bundle.putString("param_page_duration", String.valueOf(System.currentTimeMillis() - startTime));
        bundle.putInt("param_share_time", shareCount);
        AppUtil.logAnalyticsEvent("event_confirm_back_sys", bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_back:
                Bundle bundle = new Bundle();
                bundle.putString("param_page_duration", String.valueOf(System.currentTimeMillis() - startTime));
                bundle.putInt("param_share_time", shareCount);
                AppUtil.logAnalyticsEvent("event_confirm_back_btn", bundle);
                finish();
                break;
            case R.id.share_facebook:
                // In this branch the event is logged only when a file exists, while the Instagram
                // and link branches log even without one.
                if (photoFile != null) {
                    shareToThirdApp(Uri.fromFile(photoFile), "", "com.facebook.katana");
                    bundle = new Bundle();
                    bundle.putString("param_media_type", "param_media_image");
                    AppUtil.logAnalyticsEvent("event_confirm_facebook", bundle);
                }
                break;
            case R.id.share_inst:
                if (photoFile != null) {
                    shareToThirdApp(Uri.fromFile(photoFile), AppUtil.getShareText(this), "com.instagram.android");
                }
                bundle = new Bundle();
                bundle.putString("param_media_type", "param_media_image");
                AppUtil.logAnalyticsEvent("event_confirm_instagram", bundle);
                break;
            case R.id.share_link:
                if (photoFile != null) {
                    shareToLink(Uri.fromFile(photoFile), AppUtil.getShareText(this), "image/*");
                }
                bundle = new Bundle();
                bundle.putString("param_media_type", "param_media_image");
                AppUtil.logAnalyticsEvent("event_confirm_link", bundle);
                break;
            case R.id.share_whats_app:
                // Incremented before the null check, so taps with no file still count. Here the
                // count is sent as a string, while the back events send it as an int.
                shareCount += 1;
                bundle = new Bundle();
                bundle.putString("param_share_time", String.valueOf(shareCount));
                bundle.putString("param_media_type", "param_media_image");
                AppUtil.logAnalyticsEvent("event_confirm_whatsapp", bundle);
                if (photoFile != null) {
                    shareToThirdApp(Uri.fromFile(photoFile), AppUtil.getShareText(this), "com.whatsapp");
                }
                break;
            case R.id.confirm_delete:
                // workPos is -1 for preview-bitmap launches, where the button is hidden anyway;
                // the dialog answers through onCancel or onConfirm.
                if (workPos != -1) {
                    WorksDeleteDialog dialog = new WorksDeleteDialog(this);
                    dialog.listener = this;
                    dialog.messageView.setText(R.string.works_delete_confirm_photo);
                    dialog.show();
                }
                break;
            default:
        }
    }

    // Sends the image straight to the given app, if it can handle it
    private void shareToThirdApp(Uri uri, String text, String packageName) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setPackage(packageName);
        // The type is set after the package. Sending goes ahead only when canResolveIntent reports a
        // match, so a missing target app fails silently.
        intent.setType("image/*");
        intent.putExtra("android.intent.extra.STREAM", uri);
        if (AppUtil.canResolveIntent(this, intent)) {
            startActivity(intent);
        }
    }

    // Lets the user pick the target app from a chooser
    private void shareToLink(Uri uri, String text, String type) {
        // No package is set, unlike shareToThirdApp, so any app accepting the type can appear; the
        // resolve check runs on the bare intent before it is wrapped in the chooser.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType(type);
        intent.putExtra("android.intent.extra.STREAM", uri);
        if (AppUtil.canResolveIntent(this, intent)) {
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.share_chooser_title)));
        }
    }

    /**
     * Cancelling leaves the file and the activity untouched.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        //本地删除，然后返回
        FileUtils.deleteFile(localPath);
        // The file at localPath is already deleted at this point. Result 999 carries back the same
        // position extra that came in, so the caller can tell which item went; localPath and
        // workPos are separate extras and are not checked against each other.
        Intent intent = new Intent();
        intent.putExtra("video_work_pos_extra", workPos);
        setResult(999, intent);
        finish();
    }
}
