/*
 * Shows a made video, plays it in an ExoPlayer and offers share, post, delete and go-home actions.
 * onCreate reads intent extras to choose a source: a saved work from the user page, a real-time
 * template render, a sample stream (already saved, cached by the proxy, or streamed while it
 * downloads), or a '#'-separated command whose last token is the output. prepareVideo starts the
 * render or command once write-storage permission is granted. Helper objects built with this
 * activity reach its fields and steps through the static accessors. videoReady gates sharing and
 * posting, and videoPath survives instance-state restore.
 */
package com.ev.vision.activity;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.util.AppUtil;

import com.danikula.videocache.HttpProxyCacheServer;
import app.base.AdActivity;
import app.base.ConfirmCacheListener;
import app.base.ConfirmDownloadListener;
import app.base.ConfirmProgressListener;
import app.base.ConfirmRenderListener;
import app.base.PermissionRequestListener;
import app.base.PostViewToggler;
import app.base.StorageDeniedListener;
import app.base.VideoConfirmHandler;
import app.model.CacheEntry;
import app.net.AppState;
import app.net.FfmpegUtils;
import app.net.FileUtils;
import app.net.MaxHeightUpdater;
import app.net.ScreenUtils;
import app.net.StatusBarUtils;
import app.net.VideoCacheUtils;
import app.ui.vision.ConfirmDialog;
import app.ui.vision.PostHooDialog;
import app.ui.vision.ShareIgPopup;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.ev.hoo.R;
import com.ev.vision.VisionApplication;
import com.ev.vision.pictureselect.PictureSelectorActivity;
import com.ev.vision.user.LoginActivity;
import com.ev.vision.widget.ProgressBar_dark;
import com.ev.vision.widget.ScaleImageView;
import com.facebook.ads.AdSize;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quaveren.sxvideoengine.SXTemplate;
import com.quaveren.sxvideoengine.SXTemplateRender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoConfirmActivity extends AdActivity implements View.OnClickListener, ConfirmDialog.ConfirmListener, ShareIgPopup.ShareIgListener, ProgressBar_dark.OnCloseClickListener {
    /**
     * Preference key. onPost compares videoPath with the string stored under it and, on a match,
     * shares the existing output file instead of extracting video info again.
     */
    public static String shareIgVideoPathKey = "share_ig_video_path_sp_key";
    /**
     * Bundle key under which onSaveInstanceState stores videoPath and onCreate reads it back.
     */
    public static String saveVideoPathKey = "save_video_path_key";
    /**
     * Set true while a render or download is still pending, and cleared once the post upload
     * succeeds. The post button opens the post dialog for a logged-in user only while this is
     * true and the video is ready.
     */
    public static boolean waitingForRender = false;
    public View backView;
    public ScaleImageView coverImageView;
    public View deleteView;
    public View gohomeLayout;
    public TextView homeGoText;
    public View noPostView;
    public View postToHooView;
    public ProgressBar_dark progressBar;
    /**
     * Files handed to SXTemplate.setReplaceableFilePaths in prepareVideo. They come from the
     * "real_time_preview_source" extra.
     */
    public String[] replaceablePaths;

    /**
     * Template passed to the SXTemplate constructor when a real-time render has no video path yet.
     */
    public String realTimeTemplate;

    /**
     * Created on the first share_inst click and reused after that. onPost and onStory dismiss it
     * after acting.
     */
    public ShareIgPopup sharePopup;
    public View shareFacebookView;
    /**
     * shareInstAnchor and shareInstButton are both bound to the same share_inst view. The first
     * positions the popup, the second gets the pulse animation.
     */
    public View shareInstAnchor;
    public View shareInstButton;
    public View shareLinkView;
    public View shareTiktokView;
    public View shareWhatsAppView;
    public View progressLayout;
    public View saveTipsView;

    /**
     * True between onResume and onPause. Cached or saved videos use it as playWhenReady, so a
     * source prepared while paused does not start playing.
     */
    public boolean resumed = false;

    public boolean fromUserPage;
    public PlayerView playerView;
    /**
     * Position of the work in the user page list, or -1. onConfirm deletes only when it is not -1.
     */
    public int workPos = -1;

    public SimpleExoPlayer player;

    //这个路径用来标记保存路径。
    public String videoPath;
    /**
     * '#'-separated argument list from the "inc_extra" extra. prepareVideo takes its last token as
     * the output path.
     */
    public String incPath;

    /**
     * Height-to-width ratio such as "9:16". prepareVideo turns it into "9r16" for the render file
     * name, or uses "16r9" when it is null.
     */
    public String hwRatio;

    public String whereFrom;

    /**
     * Equals "source_real_time" for the template-render path. This selects branches in
     * prepareVideo, setActivityResult and the share analytics.
     */
    public String confirmFrom;
    public SXTemplate sxTemplate;
    /**
     * Set once a playable file exists. shareVideo, onPost, onStory, onResume and the post button
     * all check it, and prepareVideo returns early when it is set.
     */
    public boolean videoReady;
    /**
     * Stream URL of the template sample. getStringExtra can replace the "" default with null, so
     * callers test it with TextUtils.isEmpty.
     */
    public String streamPath = "";

    public View topView;
    /**
     * Set in onCreate. reportMakeDuration subtracts it from the current time.
     */
    public long startTime;

    public String templateId;
    /**
     * Builds the handler here with a reference to this activity, so it exists before onCreate and
     * any listener can post to it.
     */
    public VideoConfirmActivity() {

        new ArrayList<>();
        new ArrayList<>();
        resumed = false;
        handler = new VideoConfirmHandler(this);
    }

    public Handler handler;
    /**
     * Defaults to 300. It is overwritten by the "video_frame_count" extra or through echoInt.
     */
    public int frameCount = 300;

    /**
     * Static accessors take the activity as an argument and expose its fields and steps to helper
     * classes. Each one only reads, writes or forwards.
     */
    public static Handler getHandler(VideoConfirmActivity a) { return a.handler; }
    public static ProgressBar_dark getProgressBar(VideoConfirmActivity a) { return a.progressBar; }
    public static View getProgressLayout(VideoConfirmActivity a) { return a.progressLayout; }
    public static View getSaveTipsView(VideoConfirmActivity a) { return a.saveTipsView; }
    public static View getNoPostView(VideoConfirmActivity a) { return a.noPostView; }
    public static String getStreamPath(VideoConfirmActivity a) { return a.streamPath; }
    public static String getVideoPath(VideoConfirmActivity a) { return a.videoPath; }
    public static void setVideoPath(VideoConfirmActivity a, String path) { a.videoPath = path; }
    public static boolean isVideoReady(VideoConfirmActivity a) { return a.videoReady; }
    public static void setVideoReady(VideoConfirmActivity a, boolean ready) { a.videoReady = ready; }
    public static void echoInt(VideoConfirmActivity a, int frames) { a.frameCount = frames; }
    public static void invokeShowCachedVideo(VideoConfirmActivity a) { a.showCachedVideo(); }
    public static void invokeShowSavedState(VideoConfirmActivity a) { a.showSavedState(); }
    public static void invokeReportMakeDuration(VideoConfirmActivity a) { a.reportMakeDuration(); }
    public static void invokeUpdateSuccessCounts(VideoConfirmActivity a) { a.updateSuccessCounts(); }
    public static void reportMakeDuration(VideoConfirmActivity a) { a.reportMakeDuration(); }
    public static void openVideoFile(VideoConfirmActivity a) { a.openVideoFile(); }
    public static void setActivityResult(VideoConfirmActivity a) { a.setActivityResult(); }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request 2019. Result code 0 (RESULT_CANCELED) is logged as "cancel", and
        // any other code as "success".
        if (requestCode == 2019) {
            String result = resultCode == 0 ? "cancel" : "success";
            Bundle param = new Bundle();
            param.putString("param_share_result", result);
            param.putString("param_share_type", "param_share_product");
            param.putString("param_template_id", templateId);
            AppUtil.logAnalyticsEvent("event_share_whatsapp_direct", param);
            Log.d("vision_tag", "main activity result = requst = " + requestCode + " result = " + resultCode + " result str = " + result);
        }
    }



    //当用户处于该activity的时候点击back键，会进入该方法
    @Override
    public void onBackPressed() {
        // While the making progress is shown, back only logs an event and the activity stays open.
        // Otherwise the caller result is set before finishing.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            Bundle param = new Bundle();
            param.putString("param_template_id", templateId);
            AppUtil.logAnalyticsEvent("event_f_back", param);
        } else {
            setActivityResult();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The back and edit-go buttons both route through onBackPressed, so the same progress
        // check applies to them.
        switch (v.getId()) {
            case R.id.video_confirm_back:
                onBackPressed();
                break;
            case R.id.share_whats_app:
                // Each share button passes its own share type code to shareVideo, which forwards
                // it unchanged to AppUtil.shareToApp.
                shareVideo(1);
                break;
            case R.id.share_facebook:
                shareVideo(4);
                break;
            case R.id.share_link:
                shareVideo(6);
                break;
            case R.id.share_tiktok:
                shareVideo(3);
                break;
            case R.id.share_inst:
                // Popup width matches the post button once it is laid out. Otherwise it falls back
                // to three anchor widths.
                if (sharePopup == null) {
                    if (postToHooView.getWidth() > 0) {
                        sharePopup = new ShareIgPopup(this, postToHooView.getWidth());
                    } else {
                        sharePopup = new ShareIgPopup(this, shareInstAnchor.getWidth() * 3);
                    }
                    sharePopup.listener = this;
                }
                if (postToHooView.getWidth() > 0) {
                    // A negative x shift of half the width difference centres the popup on the
                    // anchor. For a 600px popup and a 200px anchor, x is -(600-200)/2 = -200. The
                    // y shift moves the popup up by the anchor height plus 120dp above the
                    // drop-down position.
                    sharePopup.showAsDropDown(shareInstAnchor, -(postToHooView.getWidth() - shareInstAnchor.getWidth()) / 2, -(shareInstAnchor.getHeight() + ScreenUtils.dpToPx(120)));
                } else {
                    // With the fallback width of 3w, shifting left by one anchor width w again
                    // centres the popup on the anchor.
                    sharePopup.showAsDropDown(shareInstAnchor, -shareInstAnchor.getWidth(), -(shareInstAnchor.getHeight() + ScreenUtils.dpToPx(120)));
                }
                break;
            case R.id.post_to_hoo:
                Bundle param = new Bundle();
                // A logged-out tap only opens login. A logged-in tap does nothing until the video
                // is ready, nor after it was posted.
                if (LoginActivity.currentUser == null) {
                    param.putBoolean("isLogin", false);
                    AppUtil.logAnalyticsEvent("event_post_start", param);
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (waitingForRender && videoReady) {
                    param.putBoolean("isLogin", true);
                    AppUtil.logAnalyticsEvent("event_post_start", param);
                    new PostHooDialog(this, templateId, videoPath, new PostViewToggler(this)).show();
                }
                break;
            case R.id.gohome_layout:
                Bundle p = new Bundle();
                p.putString("param_template_id", templateId);
                AppUtil.logAnalyticsEvent("event_f_done", p);
                // RESULT_FINISH tells the caller to close as well, unlike RESULT_EDIT set on back.
                setResult(PictureSelectorActivity.RESULT_FINISH);
                finish();
                break;
            case R.id.video_confirm_delete:
                // The dialog's listener is this activity, so "delete" lands in onConfirm and "keep
                // it" in onCancel.
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.positiveButton.setText(R.string.delete);
                dialog.negativeButton.setText(R.string.keep_it);
                dialog.listener = this;
                dialog.show();
                break;
            case R.id.video_confirm_edit_go:
                onBackPressed();
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while a video renders, downloads or plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video_confirm);
        // Starting point for the make duration reported by reportMakeDuration.
        startTime = System.currentTimeMillis();
        StatusBarUtils.setStatusBarMode(this, false);

        Intent intent = getIntent();
        View share = findViewById(R.id.video_confirm_share);
        topView = findViewById(R.id.confirm_top_view);
        View backView1 = findViewById(R.id.confirm_back_view);
        coverImageView = findViewById(R.id.video_confirm_cover);
        playerView = findViewById(R.id.player_view);
        // The player is created before any branch below calls playVideo. playVideo does nothing
        // when the player is null.
        player = AppUtil.createPlayer(this);
        playerView.setPlayer(player);
        progressLayout = findViewById(R.id.video_confirm_progress_fl);
        progressBar = findViewById(R.id.video_confirm_progress_bar);
        progressBar.setTitle(R.string.video_making_progress_title);
        progressLayout.setOnClickListener(this);
        homeGoText = findViewById(R.id.video_confirm_home_go);
        backView = findViewById(R.id.video_confirm_back);
        deleteView = findViewById(R.id.video_confirm_delete);
        gohomeLayout = findViewById(R.id.gohome_layout);
        saveTipsView = findViewById(R.id.confirm_save_confirm_tips);
        backView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        shareInstAnchor = findViewById(R.id.share_inst);
        shareWhatsAppView = findViewById(R.id.share_whats_app);
        shareInstButton = findViewById(R.id.share_inst);
        shareFacebookView = findViewById(R.id.share_facebook);
        shareLinkView = findViewById(R.id.share_link);
        shareTiktokView = findViewById(R.id.share_tiktok);
        postToHooView = findViewById(R.id.post_to_hoo);
        noPostView = findViewById(R.id.no_post);

        gohomeLayout.setOnClickListener(this);
        shareWhatsAppView.setOnClickListener(this);
        shareFacebookView.setOnClickListener(this);
        shareInstAnchor.setOnClickListener(this);
        shareLinkView.setOnClickListener(this);
        shareTiktokView.setOnClickListener(this);

        postToHooView.setOnClickListener(this);

        // Pulses one share button at random. See showRandomShareButton.
        showRandomShareButton();

        if (intent != null) {
            fromUserPage = intent.getBooleanExtra("video_page_from_user_key", false);
            hwRatio = intent.getStringExtra("h_w_ratio_extra");
            List<String> quotes = (ArrayList) getIntent().getSerializableExtra("quotes_info_extra");
            List<String> quoteList = getIntent().getStringArrayListExtra("quotes_list");
            // A saved work from the user page plays at once and is marked ready.
            // setSaveControls(false) hides go-home and shows delete, because fromUserPage is
            // already set.
            if (fromUserPage) {
                videoPath = intent.getStringExtra("video_local_path_extra");
                workPos = intent.getIntExtra("video_work_pos_extra", -1);
                postToHooView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.GONE);
                setSaveControls(false);
                playVideo(videoPath);
                videoReady = true;
            } else {
                // A newly made video shows go-home. Delete stays hidden because fromUserPage is
                // false.
                setSaveControls(true);
                final String coverImage = intent.getStringExtra("small_img_extra");
                if (coverImage != null) {
                    AppUtil.loadImageWithPlaceholder(this, coverImage, coverImageView, R.drawable.default_icon_9, null);
                }
                streamPath = intent.getStringExtra("video_steam_path");
                templateId = intent.getStringExtra("id_extra");
                videoPath = intent.getStringExtra("video_create_path");
                if (intent.hasExtra("video_confirm_from")) {
                    confirmFrom = intent.getStringExtra("video_confirm_from");
                }

                whereFrom = intent.getStringExtra("where_from");
                if (intent.getExtras().containsKey("template_duration")) {
                    Object video_duration = intent.getExtras().get("template_duration");
                    long template_duration = (long) video_duration;
                }
                // When the caller came from the feed, the go-home label reads "feed".
                if ("source_feed".equals(whereFrom)) {
                    homeGoText.setText(R.string.feed);
                }

                String transTemplatePath = intent.getStringExtra("file_path_extra");

                // Real-time renders show progress and the post button only while no output path
                // was passed in. prepareVideo then either plays the existing path or starts the
                // render.
                if ("source_real_time".equals(intent.getStringExtra("video_confirm_from"))) {//如果intent的videoconfirmfrom字段值为source_realtime
                    if ("source_real_time".equals(intent.getStringExtra("video_confirm_from"))) {
                        replaceablePaths = intent.getStringArrayExtra("real_time_preview_source");
                        realTimeTemplate = intent.getStringExtra("real_time_preview_template");
                        if (TextUtils.isEmpty(videoPath)) {
                            postToHooView.setVisibility(View.VISIBLE);
                            waitingForRender = true;
                            progressLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(streamPath)) {
                        HttpProxyCacheServer imageLoader = VisionApplication.getImageLoader(this);
                        AppUtil.getVideoDurationSeconds(VideoCacheUtils.getCachedPath(streamPath));//构建一个流路径，映射到本地的视频缓存路径
                        String samplePath = buildSamplePath(templateId);
                        long fileSize = FileUtils.getFileSize(samplePath);
                        // A sample saved on an earlier visit (file size above 0) is played
                        // directly and no stream is needed.
                        if (fileSize > 0) {
                            videoReady = true;
                            videoPath = samplePath;
                            coverImageView.setVisibility(View.GONE);
                            playVideo(samplePath);
                        } else if (imageLoader != null && imageLoader.isCached(streamPath)) {
                            // showCachedVideo plays the proxy's cached file and copies it to the
                            // sample path, so the branch above handles the next visit.
                            showCachedVideo();
                            videoReady = true;
                            videoPath = VideoCacheUtils.getCachedPath(streamPath);
                        } else {
                            // Neither copy exists, so the stream is loaded through the proxy while
                            // progress is shown and the post button is visible. cacheListener
                            // receives the download events.
                            progressLayout.setVisibility(View.VISIBLE);
                            waitingForRender = true;
                            postToHooView.setVisibility(View.VISIBLE);
                            //关键点，对url做处理
                            VideoCacheUtils.startProxy(streamPath);
                            playVideo(imageLoader != null ? imageLoader.getProxyUrl(streamPath) : streamPath);
                            if (player != null) {
                                // playVideo turns playback on, so it is switched off again here.
                                // The stream only loads through the proxy until the download
                                // completes.
                                player.setPlayWhenReady(false);
                            }
                            VideoCacheUtils.cacheListener = new ConfirmCacheListener(this);
                        }
                    } else {
                        // With no stream, the command arguments and frame count are read here.
                        // prepareVideo runs the command later.
                        incPath = intent.getStringExtra("inc_extra");
                        frameCount = intent.getIntExtra("video_frame_count", 300);
                        templateId = intent.getStringExtra("id_extra");
                    }
                }
            }
        }

        if (savedInstanceState != null) {
            // After recreation, the saved path replaces whatever the intent supplied above.
            videoPath = savedInstanceState.getString(saveVideoPathKey, null);
        }
        int statusBarHeight = getResources().getDimensionPixelSize(R.dimen.size_35dp);
        View v = topView;
        if (StatusBarUtils.supportsLightStatusBar() || v == null) {
        } else {
            // Posting defers the height change until topView has been laid out. It only happens
            // where a light status bar is not supported.
            v.post(new MaxHeightUpdater(v, statusBarHeight));
        }

        if (!fromUserPage) {
            // The video is prepared only once write-storage permission is held. Otherwise either
            // the rationale dialog is shown or request 10000 is sent, and its grant is handled in
            // onRequestPermissionsResult.
            int stat = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (stat == PackageManager.PERMISSION_GRANTED) {
                prepareVideo();
                Log.d("vision_tag", "confirm activity have save permission");
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AppUtil.showPermissionDialog(this, R.string.storage_video_permission_need, new StorageDeniedListener(this), new PermissionRequestListener(this));
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10000);
                    Log.d("vision_tag", "confirm activity no save permission, request");
                }
            }
        }
        loadAd("YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50, null, -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the player after release makes later playVideo or showSavedState calls skip it.
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        HttpProxyCacheServer sApplication = VisionApplication.getImageLoader(AppState.appContext);
        // Removes the proxy listener from the app-wide cache server, which outlives this activity.
        if (sApplication != null && VideoCacheUtils.proxyListener != null) {
            sApplication.unregisterCacheListener(VideoCacheUtils.proxyListener);
        }
        if (sharePopup != null) {
            // Dismissing the popup before the window goes away avoids a leaked-window error.
            sharePopup.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent's extras are not read. The activity keeps its current video.
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        // Cleared so that sources prepared while in the background start paused.
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any result code is accepted. A single denied entry skips prepareVideo.
        boolean hasAllPermission = true;
        for (int result : grantResults) {
            hasAllPermission = hasAllPermission && (result == PackageManager.PERMISSION_GRANTED);
        }
        if (hasAllPermission) {
            prepareVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            // Playback resumes only when a finished video is loaded. A stream still downloading
            // stays paused.
            if (videoReady) {
                player.setPlayWhenReady(true);
            }
            long position = player.getCurrentPosition();
            if (position > 0) {
                player.seekTo(position);
            }
        }
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is stored while videoPath is null, so onCreate then reads null back.
        if (videoPath != null) {
            outState.putString(saveVideoPathKey, videoPath);
        }
    }

    public final void openVideoFile() {
        // Shares the file at FileUtils.shareIgOutputPath with share type 8, and only when that
        // file is non-empty. The music flag is added only for newly made videos.
        if (FileUtils.getFileSize(FileUtils.shareIgOutputPath) > 0) {
            Uri uri = Uri.fromFile(new File(FileUtils.shareIgOutputPath));
            Bundle param = new Bundle();
            param.putString("param_template_id", templateId);
            param.putInt("param_real_time", "source_real_time".equals(confirmFrom) ? 1 : 0);
            if (!fromUserPage) {
                param.putInt("event_music_changed", isMusicChanged() ? 1 : 0);
            }
            AppUtil.shareToApp(this, uri, 8, "video/*", param);
        }
    }

    public final void showCachedVideo() {
        // The cache file name is rebuilt from the stream URL, so it only exists after the proxy
        // finished caching that exact URL. If it is missing, nothing changes.
        File cachedFile = new File(VideoCacheUtils.getCacheDir(this), VideoCacheUtils.toCacheFileName(streamPath));//构建一个缓存路径
        if (cachedFile.exists()) {
            coverImageView.setVisibility(View.GONE);
            String url = cachedFile.getAbsolutePath();//获取缓存路径的地址
            if (player != null) {
                player.prepare(AppUtil.buildMediaSource(this, url));
                player.setPlayWhenReady(resumed);
            }
            // The copy and media scan let the next onCreate find the video at buildSamplePath and
            // let the gallery list it. videoReady is set by the caller, not here.
            FileUtils.copyFile(cachedFile.getAbsolutePath(), buildSamplePath(templateId));//赋值给样品视频的地址
            AppUtil.scanMediaFile(this, buildSamplePath(templateId), "video/*");
        }
    }

    public final void reportStartMake() {
        Bundle param = new Bundle();
        param.putString("param_template_id", templateId);
        // The music flag reflects whether the preview screen holds a selected music.
        param.putInt("event_music_changed", isMusicChanged() ? 1 : 0);
        AppUtil.logAnalyticsEvent("event_start_make_byve", param);
    }

    public final void shareVideo(int shareType) {
        Log.d("vision_tag", "share path = " + videoPath + " succ = " + videoReady);
        // Shares nothing unless a path is known, the video is ready and the file exists on disk.
        if (videoPath != null && videoReady) {
            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                return;
            }
            Uri uri = Uri.fromFile(videoFile);
            Bundle param = new Bundle();
            param.putString("param_template_id", templateId);
            param.putInt("param_real_time", "source_real_time".equals(confirmFrom) ? 1 : 0);
            // param_share_direct is 1 when the video came from a stream URL, and 0 when it was
            // made locally.
            param.putInt("param_share_direct", TextUtils.isEmpty(streamPath) ? 0 : 1);
            if (!fromUserPage) {
                param.putInt("event_music_changed", isMusicChanged() ? 1 : 0);
            }
            AppUtil.shareToApp(this, uri, shareType, "video/*", param);
        }
    }

    @Override
    public void onClose() {
        // Only hides the progress layout. After that, back and edit-go finish the activity instead
        // of only logging.
        progressLayout.setVisibility(View.GONE);
    }

    public final void playVideo(String url) {
        // Called both for local files and for proxy URLs. Playback starts as soon as the source is
        // ready.
        if (player != null) {
            player.prepare(AppUtil.buildMediaSource(this, url));
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm() {
        // Delete acts only for a work opened from the user page. The file is removed and the same
        // position extra is returned with result code 999.
        if (workPos != -1) {
            FileUtils.deleteFile(videoPath);
            Intent intent = new Intent();
            intent.putExtra("video_work_pos_extra", workPos);
            setResult(999, intent);
            finish();
        }
    }

    @Override
    public void onPost() {
        // When the stored share path equals this video, the existing output is shared. Otherwise a
        // ready video first goes through AppUtil.extractVideoInfo with a progress listener built
        // on this activity.
        if (videoPath != null && videoPath.equals(AppUtil.getStringPrefOrDefault(shareIgVideoPathKey, ""))) {
            openVideoFile();
        } else {
            if (videoPath != null && videoReady) {
                AppUtil.extractVideoInfo(videoPath, new ConfirmProgressListener(this));
            }
        }
        sharePopup.dismiss();
    }

    @Override
    public void onStory() {
        // Shares a ready video with share type 7. The popup is dismissed either way.
        if (videoPath != null && videoReady) {
            Uri uri = Uri.fromFile(new File(videoPath));
            AppUtil.createShareIntent(uri, "com.instagram.share.ADD_TO_STORY");
            shareVideo(7);
        }
        sharePopup.dismiss();
    }

    public final void prepareVideo() {
        // Returning once ready stops a late permission grant from rendering or running the command
        // again.
        if (videoReady) {
            return;
        }
        if ("source_real_time".equals(confirmFrom)) {
            // A path passed in by the caller is already rendered, so it just plays.
            if (!TextUtils.isEmpty(videoPath)) {
                progressLayout.setVisibility(View.GONE);
                coverImageView.setVisibility(View.GONE);
                videoReady = true;
                playVideo(videoPath);
            } else {
                // The template is built for rendering, given the replaceable files and committed
                // before the watermark is added and the render starts.
                sxTemplate = new SXTemplate(realTimeTemplate, SXTemplate.TemplateUsage.kForRender);
                sxTemplate.setReplaceableFilePaths(replaceablePaths);
                sxTemplate.commit();
                Point point = new Point(30, 30);
                PointF scale = new PointF(1, 1);
                sxTemplate.addWatermark(FileUtils.getWatermarkPath(), point, scale, 0, 200);
                String ratio = "16r9";
                if (hwRatio != null) {
                    // Example: templateId "12", hwRatio "9:16" and time t give
                    // hooDirPath/video12_9r16_t.mp4. The time stamp keeps repeated renders from
                    // overwriting each other.
                    ratio = hwRatio.replace(":", "r");//替换比例值。
                }
                videoPath = FileUtils.hooDirPath + File.separator + "video" + templateId + '_' + ratio + '_' + System.currentTimeMillis() + ".mp4";
                File dir = new File(FileUtils.hooDirPath + File.separator);
                // The output folder is created before the render writes into it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Audio argument: the selected music's md5 when present. Otherwise the preview's
                // lastPath, or "" when that is empty too.
                String path = VideoRealTimePreviewActivity.selectedMusic == null || TextUtils.isEmpty(VideoRealTimePreviewActivity.selectedMusic.md5) ? ((TextUtils.isEmpty(VideoRealTimePreviewActivity.lastPath)) ? "" : VideoRealTimePreviewActivity.lastPath) : VideoRealTimePreviewActivity.selectedMusic.md5;
                SXTemplateRender render = new SXTemplateRender(sxTemplate, path, videoPath);
                // The render listener receives progress and completion for this activity.
                render.setRenderListener(new ConfirmRenderListener(this));
                render.start();
            }
        } else {
            if (!TextUtils.isEmpty(incPath)) {
                Log.d("vision_tag", "VideoConfirmActivity@@@@" + incPath);
                // The last '#'-separated token is the output file. For "a#b#out.mp4", videoPath
                // becomes "out.mp4".
                String[] order = incPath.split("#");
                if (order != null && order.length > 0) {
                    videoPath = order[order.length - 1];
                }
                // An output left from an earlier run (existing and non-empty) is shown without
                // running the command again.
                boolean exist = !TextUtils.isEmpty(videoPath) && new File(videoPath).exists() && FileUtils.getFileSize(videoPath) > 0;
                if (exist) {
                    showSavedState();
                } else {
                    Map<String, String> envMap = new HashMap<>();
                    String dir = getApplicationInfo().nativeLibraryDir;
                    // LD_LIBRARY_PATH points the dynamic loader at the app's native library
                    // folder, so the command can load libraries bundled with the app.
                    envMap.put("LD_LIBRARY_PATH", dir);
                    FfmpegUtils.runFfmpeg(envMap, order, new ConfirmDownloadListener(this));
                }
            }
        }
    }




    public void showRandomShareButton() {
        // random is 0 to 9. Values 0-3 (40%) pulse shareWhatsAppView, 4-7 (40%) shareInstButton, 8
        // (10%) shareTiktokView, and 9 (10%) none.
        int random = (int) (Math.random() * 10);
        if (random >= 0 && random < 4) {
            AppUtil.startPulseAnimationReset(shareWhatsAppView);
        } else if (random > 3 && random < 8) {
            AppUtil.startPulseAnimationReset(shareInstButton);
        } else if (random == 8) {
            AppUtil.startPulseAnimationReset(shareTiktokView);
        }
    }

    public final boolean isMusicChanged() {
        // True whenever the preview screen's static selection is non-null, whichever template it
        // was picked for.
        return VideoRealTimePreviewActivity.selectedMusic != null;
    }

    public final void reportMakeFail() {
        Bundle param = new Bundle();
        param.putString("param_template_id", templateId);
        param.putInt("event_music_changed", isMusicChanged() ? 1 : 0);
        // Same payload as reportStartMake, sent under the failure event.
        AppUtil.logAnalyticsEvent("event_make_fail", param);
    }

    public final void reportMakeSuccess() {
        Bundle p = new Bundle();
        p.putString("param_template_id", templateId);
        AppUtil.logAnalyticsEvent("event_make_success", p);
    }

    public final void showSavedState() {
        // Hides progress and cover once the made file exists.
        progressLayout.setVisibility(View.GONE);
        coverImageView.setVisibility(View.GONE);
        // Only done when streamPath is null or empty, which happens when the intent carried no
        // stream. Otherwise the player keeps its current source.
        if (TextUtils.isEmpty(streamPath)) {
            if (player != null) {
                player.prepare(AppUtil.buildMediaSource(this, videoPath));
                player.setPlayWhenReady(resumed);
            }
        }
        // Message 108 is queued 3000ms after the save tip appears. The handler built in the
        // constructor receives it.
        videoReady = true;
        saveTipsView.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(108, 3000);
        AppUtil.scanMediaFile(this, videoPath, "video/*");
        // Records a CacheEntry keyed by template id with the current time as last use.
        CacheEntry entry = new CacheEntry();
        entry.id = templateId;
        entry.lastUseTime = System.currentTimeMillis();
        entry.useCount++;
        AppUtil.saveCacheEntry(entry);
    }

    public void setActivityResult() {
        // A work from the user page sets no result here. A real-time render returns
        // REQUEST_CODE_RENDER, anything else returns RESULT_EDIT, and both carry the current
        // videoPath.
        if (!fromUserPage) {
            Intent intent = new Intent();
            intent.putExtra("video_create_path", videoPath);
            if ("source_real_time".equals(confirmFrom)) {
                setResult(VideoRealTimePreviewActivity.REQUEST_CODE_RENDER, intent);
                Bundle param = new Bundle();
                param.putString("param_template_id", templateId);
                AppUtil.logAnalyticsEvent("event_rtrt_shareedit", param);
            } else {
                setResult(PictureSelectorActivity.RESULT_EDIT, intent);
            }
        }
    }

    public final void updateSuccessCounts() {
        int makeCounts = AppUtil.getIntPref("score_make_success_count");
        // A stored negative count is clamped before incrementing, so -1 becomes 0 and then 1, and
        // 4 becomes 5. Both counters rise together.
        makeCounts = makeCounts < 0 ? 0 : makeCounts;
        makeCounts += 1;
        AppUtil.putIntPref("score_make_success_count", makeCounts);
        int shareCounts = AppUtil.getIntPref("share_make_success_count");
        shareCounts = shareCounts < 0 ? 0 : shareCounts;
        shareCounts += 1;
        AppUtil.putIntPref("share_make_success_count", shareCounts);
    }

    public final void reportMakeDuration() {
        Bundle param = new Bundle();
        param.putString("param_template_id", templateId);
        // Milliseconds since onCreate. Starting at 1000 and reporting at 46000 gives 45000.
        param.putLong("param_duration", System.currentTimeMillis() - startTime);
        if (VideoRealTimePreviewActivity.selectedMusic == null) {
            param.putInt("event_music_changed", 0);
        } else {
            param.putInt("event_music_changed", 1);
        }
        AppUtil.logAnalyticsEvent("event_make_duration", param);
    }

    public final String buildSamplePath(String templateId) {
        // An empty or null id returns "". Otherwise id "42" gives hooDirPath/video_sample_42.mp4,
        // the file showCachedVideo copies into and onCreate checks first.
        if (!TextUtils.isEmpty(templateId)) {
            return FileUtils.hooDirPath + File.separator + "video_sample_" + templateId + ".mp4";
        }
        return "";
    }

    public final void setSaveControls(boolean hasOption) {
        // Only go-home follows the argument. Delete follows fromUserPage, so onCreate must read
        // that extra before calling this.
        gohomeLayout.setVisibility(hasOption ? View.VISIBLE : View.GONE);
        if (fromUserPage) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }

    }
}
