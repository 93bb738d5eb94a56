/*
 * Lets the signed-in user change the nickname and avatar. Picking an image (request 5) starts the
 * system crop action, which writes a square 256 × 256 JPEG into a new capture file; its result
 * (request 4) is decoded into the avatar view. A new avatar file, the hasChanges flag and a
 * nickname that differs from LoginActivity.currentUser decide whether back asks for confirmation
 * and whether save sends the profile to UserRepository.editProfile.
 */
package com.ev.vision.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.base.BaseActivity;
import app.user.UserInfoEditCallback;
import app.user.UserInfoEditorActionListener;
import app.user.UserInfoLoadCallback;
import app.user.UserInfoSaveClickListener;
import app.login.manager.UserRepository;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import app.ui.vision.ConfirmDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import com.ev.hoo.R;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.File;

public class UserInfoEditActivity extends BaseActivity implements View.OnClickListener {
    public ImageView avatarView;
    public EditText nickInput;
    public View backButton;
    public View saveButton;
    public SpinKitView loadingView;
    /**
     * Set by this screen's listeners through markChanged; any true value counts as unsaved.
     */
    public boolean hasChanges;
    /**
     * Capture file for the cropped avatar; non-null counts as an unsaved change, and a cancelled
     * crop resets it to null.
     */
    public File avatarFile = null;

    // Accessors used by the listeners of this screen
    public static void pickImageFor(UserInfoEditActivity activity) {
        activity.pickImage();
    }

    /**
     * Returns the value it stored, so a caller can use the assignment as its own result.
     */
    public static boolean markChanged(UserInfoEditActivity activity, boolean hasChanges) {
        activity.hasChanges = hasChanges;
        return hasChanges;
    }

    /**
     * Request code 5 sends the picked image to the crop step in onActivityResult.
     */
    public final void pickImage() {
        Intent pickIntent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickIntent, 5);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_edit_layout);
        StatusBarUtils.setStatusBarMode(this, false);
        backButton = findViewById(R.id.edit_back);
        saveButton = findViewById(R.id.edit_ok);
        nickInput = findViewById(R.id.nick_name);
        avatarView = findViewById(R.id.iv_avatar);
        loadingView = findViewById(R.id.video_loading_spin);
        avatarView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // This replaces the listener set above, so avatar taps reach UserInfoSaveClickListener
        // instead of onClick.
        avatarView.setOnClickListener(new UserInfoSaveClickListener(this));

        if (LoginActivity.currentUser != null) {
            nickInput.setText(LoginActivity.currentUser.nickname);
        }

        // The avatar is only loaded when a user is logged in and has one.
        if(LoginActivity.currentUser != null && LoginActivity.currentUser.avatar != null){
            Glide.with(this).load(LoginActivity.currentUser.avatar).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.user_default)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(avatarView);
        }
        nickInput.setOnEditorActionListener(new UserInfoEditorActionListener(this));
        getIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File targetFile;
        switch (requestCode) {
            case 4:
                // Request code 4 is the crop result. A cancelled crop drops the capture file;
                // otherwise it decodes the file the crop wrote.
                if (resultCode != Activity.RESULT_OK) {
                    avatarFile = null;
                    break;
                }
                // Decodes the file the crop step wrote into the avatar view.
                Bitmap mBitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
                avatarView.setImageBitmap(mBitmap);
                break;
            case 5:
                // A cancelled pick carries no data and leaves everything unchanged.
                if (data != null && data.getData() != null) {
                    Uri sourceUri = data.getData();
                    // A new capture file is created for each pick; a cancelled crop drops it again.
                    avatarFile = FileUtils.createCaptureFile(true);
                    targetFile = avatarFile;
                    // When no capture file can be created, no crop is started.
                    if (avatarFile != null) {
                        // The crop asks for a circular 1:1 crop scaled to 256 × 256 and written as
                        // JPEG to the output file, not returned as data.
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        cropIntent.putExtra("crop", "true");
                        cropIntent.putExtra("circleCrop", true);
// aspectX aspectY 是宽高的比例
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
// outputX outputY 是裁剪图片宽高
                        cropIntent.putExtra("outputX", 256);
                        cropIntent.putExtra("outputY", 256);
                        cropIntent.putExtra("scale ", true);
                        cropIntent.putExtra("return-data", false);
                        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                        // From API 24 the source content URI is passed with a read grant. Older
                        // versions pass it without the grant. Both write output to a file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            cropIntent.setDataAndType(sourceUri, "image/*");
                            cropIntent.putExtra("output", Uri.fromFile(targetFile));

                            Log.d("tag", "输入 $sourceUri");
                            Log.d("tag", "输出 ${Uri.fromFile(it)}");
                        } else {
                            cropIntent.setDataAndType(sourceUri, "image/*");
                            cropIntent.putExtra("output", Uri.fromFile(targetFile));
                        }
                        this.startActivityForResult(cropIntent, 4);
                    }
                }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_avatar:
                pickImage();
                break;
            case R.id.edit_back:
                if(hasUnsavedChanges()) {
                    ConfirmDialog confirm = new ConfirmDialog(this);
                    confirm.messageView.setText(R.string.picture_select_back_tips);
                    confirm.positiveButton.setText(R.string.leave);
                    confirm.negativeButton.setText(R.string.keep_editing);
                    confirm.listener = new UserInfoEditCallback(this,confirm);
                    confirm.show();
                }else {
                    finish();
                }
                break;
            case R.id.edit_ok:
                if(!hasUnsavedChanges()) return;
                saveButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                UserRepository.getInstance().editProfile(avatarFile,nickInput.getText().toString(),new UserInfoLoadCallback(this));
                break;
        }
    }
    /**
     * True if a new avatar file exists, a listener flagged a change, or the nickname text differs
     * from the current user's. A missing user or nickname counts as an empty nickname.
     */
    public boolean hasUnsavedChanges(){
        if(avatarFile != null) return true;
        if(hasChanges) return true;
        String nickString = nickInput.getText().toString();
        String savedNick = LoginActivity.currentUser == null || LoginActivity.currentUser.nickname == null
                ? "" : LoginActivity.currentUser.nickname;
        return !savedNick.equals(nickString);
    }

}
