/*
 * Plays a template's preview video and downloads its material package in the background, then
 * opens picture selection when the user taps start. The preview streams through a caching HTTP
 * proxy into an ExoPlayer. When the material is not on disk yet, DownloadService fetches it, and
 * its progress comes back as sticky EventBus DownloadMessage events matched by template id and
 * URL. Sharing runs from ShareFragment callbacks through a network and storage-permission check,
 * then either reuses a cached watermark video or downloads it behind a progress overlay before
 * handing it to the chosen channel or copying it to the camera folder. Static accessors expose
 * private state to the handler, player listener, bitmap callback and download listener built
 * around this activity.
 */
package com.ev.vision.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.base.AdActivity;
import app.base.NewPreviewBitmapCallback;
import app.base.NewPreviewDownloadListener;
import app.base.NewPreviewMessageHandler;
import app.base.NewPreviewPlayerListener;
import app.channel.adapter.TemplateAdapter;
import app.feed2.VideoPreloader;
import app.feed.share.ShareFragment;
import com.ev.vision.message.DownloadMessage;
import app.model.CacheEntry;
import app.model.MaterialInfo;
import app.net.AppState;
import app.net.BucketConfig;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import app.net.VideoCacheUtils;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.ev.hoo.R;
import com.ev.vision.VisionApplication;
import com.ev.vision.download.DownloadService;
import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.pictureselect.PictureSelectorActivity;
import com.ev.vision.widget.ProgressBar_dark;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import app.util.AppUtil;

import java.io.File;
import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 模板预览界面
 */

public class VideoNewPreviewActivity extends AdActivity implements View.OnClickListener, ShareFragment.ShareListener, ProgressBar_dark.OnCloseClickListener {

    /**
     * Request code for the picture selector; any result for it finishes this activity, whatever
     * the result code.
     */
    public static int REQUEST_SELECT_PICTURE = 2000;
    // 返回的 requestcode
    public static int RESULT_CLOSE = 2001;
    /**
     * Request code whose result finishes this activity only when the result code equals
     * PictureSelectorActivity.RESULT_FINISH.
     */
    public static int REQUEST_VIDEO_CREATE = 2002;
    /**
     * Set when the material package download reports START; stays -1 otherwise, so the duration
     * parameter is logged only if the start was seen here.
     */
    private long playStartTime = -1;
    /**
     * Set at the end of onCreate and read only through getPageStartTime.
     */
    private long pageStartTime = -1;

    private View progressLayout;
    private ProgressBar_dark progressBar;

    /**
     * onCreate posts message 1002 to this handler with a 4000 ms delay, and onPause removes any
     * pending 1002.
     */
    public Handler handler = new NewPreviewMessageHandler(this);

    /**
     * Set by the start button and read only in the package-progress log line.
     */
    private boolean startClicked;

    // 是否下载完成
    private boolean downloadDone = false;
    // 是否开始下载
    private boolean downloadRequested = false;
    // 当前下载的渠道
    private String shareChannel = "cancel";

    /**
     * Closing the progress bar hides the overlay, then stops DownloadService and starts it again
     * with only the material package URL (type 1), so the package download continues after the
     * share download is dropped.
     */
    @Override
    public void onClose() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
            DownloadService.stop(this);
            DownloadService.start(this, template.materialPackagePath, template.id, 1);
        }
    }


    /**
     * Set only in onCreate, from the "template_extra" intent extra; if that extra is missing or of
     * the wrong type the activity finishes and this stays null.
     */
    private MaterialInfo template;

    /**
     * Read and written only through the static isReady/setReady helpers.
     */
    protected boolean ready;

    private ImageView coverImage;
    private SpinKitView loadingView;
    private View topView;
    /**
     * Absolute path of the first entry in the template's material folder, or null when no such
     * folder content exists; null triggers the package download in onCreate.
     */
    private String materialPath;
    /**
     * The application's HttpProxyCacheServer, used to build the proxied stream URL and to check
     * whether the stream is fully cached.
     */
    private HttpProxyCacheServer downloadManager;
    private SimpleExoPlayer player;
    /**
     * Keeps onCreate from starting the package download more than once.
     */
    private boolean downloadStarted;
    private PlayerView playerView;

    /**
     * Static accessors let helper objects built with this activity read and change its private
     * state.
     */
    public static ImageView getCoverImage(VideoNewPreviewActivity a) { return a.coverImage; }
    public static SpinKitView getLoadingView(VideoNewPreviewActivity a) { return a.loadingView; }
    public static SimpleExoPlayer getPlayer(VideoNewPreviewActivity a) { return a.player; }
    public static ProgressBar_dark getProgressBar(VideoNewPreviewActivity a) { return a.progressBar; }
    public static View getProgressLayout(VideoNewPreviewActivity a) { return a.progressLayout; }
    public static MaterialInfo getTemplate(VideoNewPreviewActivity a) { return a.template; }
    public static long getPageStartTime(VideoNewPreviewActivity a) { return a.pageStartTime; }
    public static String getMaterialPath(VideoNewPreviewActivity a) { return a.materialPath; }
    public static boolean isReady(VideoNewPreviewActivity a) { return a.ready; }
    public static void setReady(VideoNewPreviewActivity a, boolean ready) { a.ready = ready; }
    public static Bundle getShareBundle(VideoNewPreviewActivity a, String id) { return a.createShareBundle(id); }


    /**
     * Being a sticky subscriber on the main thread, this also receives the last posted
     * DownloadMessage as soon as the activity registers. Events for other template ids are
     * dropped. The URL then selects the branch: a URL ending with watermarkVideoPath is the share
     * download, and one equal to materialPackagePath is the material package.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDownloadMessage(DownloadMessage message) {
        if (message == null || message.bundle == null) {
            return;
        }
        // template may be null when the intent extra was missing, because registration still
        // happens after finish() is scheduled.
        if (template == null || template.id == null || !template.id.equals(message.message) ) {
            return;
        }
        String downloadUrl = message.bundle.getString("download_url");
        if (downloadUrl != null && downloadUrl.endsWith(template.watermarkVideoPath)) {
            // Starting a share download resets and shows the overlay and pauses playback; while
            // the overlay is visible, onBackPressed ignores the back key.
            if (DownloadMessage.DOWNLOAD_START.equals(message.messageId)) {
                Log.d("vision_tag", "preview water video start");
                progressBar.reset();
                progressLayout.setVisibility(View.VISIBLE);
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            } else if (DownloadMessage.DOWNLOAD_PROGRESS.equals(message.messageId)) {
                Log.d("vision_tag","preview water video " + message.progress);
                progressBar.setProgress(message.progress);
            } else if (DownloadMessage.DOWNLOAD_FINISH.equals(message.messageId)) {
                String filePath = message.bundle.getString("file_path");
                // The file is handed to onVideoFileReady before the overlay is hidden and playback
                // resumes.
                onVideoFileReady(filePath);
                progressLayout.setVisibility(View.GONE);
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
            } else if (DownloadMessage.DOWNLOAD_FAIL.equals(message.messageId)) {
                progressLayout.setVisibility(View.GONE);
                if (player != null) {
                    player.setPlayWhenReady(true);
                }

                Bundle bundle = new Bundle();
                if (template != null && template.id != null) {
                    bundle.putString("param_template_id", template.id);
                }
                AppUtil.logAnalyticsEvent("event_g_share_share", new Bundle());
            }
        } else if (downloadUrl != null && downloadUrl.equals(template.materialPackagePath)) {
            if (DownloadMessage.DOWNLOAD_START.equals(message.messageId)) {
                playStartTime = System.currentTimeMillis();
            } else if (DownloadMessage.DOWNLOAD_PROGRESS.equals(message.messageId)) {
                Log.d("vision_tag", "preview get pro = " + message.progress + " " + startClicked);
            } else if (DownloadMessage.DOWNLOAD_FINISH.equals(message.messageId)) {
                // Marks the package as done so the start button will not restart it, then records
                // a cache entry with the id and current time as both download and last-use time,
                // and trims the cache.
                downloadDone = true;
                CacheEntry entry = new CacheEntry();
                entry.id = template.id;
                entry.downloadTime = System.currentTimeMillis();
                entry.lastUseTime = System.currentTimeMillis();
                AppUtil.saveCacheEntry(entry);
                AppUtil.trimCache();

                Bundle bundle = new Bundle();
                // The duration covers START to FINISH; for example, a start at 1000 ms and a
                // finish at 4500 ms logs 3500.
                if (playStartTime > 0) {
                    long currentTime = System.currentTimeMillis();
                    bundle.putLong("param_page_duration", (currentTime-playStartTime));
                }
                bundle.putString("param_template_id", template.id);
                AppUtil.logAnalyticsEvent("event_down_material", bundle);

            } else if (DownloadMessage.DOWNLOAD_FAIL.equals(message.messageId)) {
                Bundle bundle = new Bundle();
                bundle.putString("param_template_id", template.id);
                AppUtil.logAnalyticsEvent("event_down_material_failed", bundle);
            }
        }
    }


    /**
     * Without network it returns silently and nothing is downloaded. If the permission is already
     * granted it downloads at once; otherwise it requests the permission with code 2019 and
     * onRequestPermissionsResult continues from there.
     */
    private void checkStoragePermission() {
        Log.d("vision_tag", "preview recordFragment check permission");
        if (!AppUtil.isNetworkAvailable(this)) {
            return;
        }

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            downloadMaterial();
        }
        else {
            int requestCode = 2019;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_PICTURE) {
            // 关闭当前界面
            this.finish();
        }
        if (requestCode == REQUEST_VIDEO_CREATE) {
            int resultCode2 = PictureSelectorActivity.RESULT_FINISH;
            if (resultCode == resultCode2) {
                //关闭当前界面
                this.finish();
            }
            if (data != null) {
                data.getStringExtra("video_create_path");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the share download overlay is showing, back does nothing; the progress bar's close
        // button is the way out.
        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        AppUtil.logAnalyticsEvent("event_g_back", (Bundle) null);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Dispatches the back, share and start buttons registered in onCreate; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.video_preview_back:
                // 返回
                AppUtil.logAnalyticsEvent("event_g_back", (Bundle) null);
                finish();
                break;
            case R.id.video_preview_share:
                // 分享
                Bundle bundle = new Bundle();
                bundle.putString("param_template_id", template.id);
                AppUtil.logAnalyticsEvent("event_g_share", bundle);

                Log.d("vision_tag", "show share recordFragment ---");
                // A new ShareFragment is created on each tap with channel type 1 and the template
                // id; this activity is its listener, so onChannelSelected, onDirectDownload and
                // onShareVideoUrl arrive here.
                shareFragment = new ShareFragment();
                Bundle data = new Bundle();
                data.putInt("share_channel_type_key", 1);
                data.putString("share_video_id", template.id);
                shareFragment.setArguments(data);
                shareFragment.shareListener = this;
                shareFragment.show(getSupportFragmentManager(), "share");

                AdManager.showInterstitial("YOUR_SHARE_PLACEMENT_ID");
                break;
            case R.id.view_preview_start_btn:
                startClicked = true;
                // Restarts the package download when a watermark download has been requested but
                // the package has not finished.
                if (downloadRequested && !downloadDone) {
                    Log.d("vision_tag", "start download service ---");
                    if (template != null) {
                        DownloadService.start(this, template.materialPackagePath, template.id, 1);
                    }
                }
                bundle = new Bundle();
                bundle.putString("param_template_id", template.id);
                AppUtil.logAnalyticsEvent("event_g_select", bundle);
                BucketConfig.isAlwaysEnabled();
                // Passes the material path, which may still be null, and the template's photos,
                // instructions, image, ratio, watermark path and quotes to the dark picture
                // selector.
                Intent intent3 = new Intent(this, PictureSelectorActivity_dark.class);

                intent3.putExtra("file_path_extra", materialPath);
                intent3.putExtra("id_extra", this.template.id);
                intent3.putExtra("photo_info_extra", this.template.photos);
                intent3.putExtra("inc_extra", this.template.instruction);
                intent3.putExtra("small_img_extra", this.template.smallImageUrl);
                intent3.putExtra("id_extra", this.template.id);
                intent3.putExtra("h_w_ratio_extra", this.template.lengthWidthRatio);
                intent3.putExtra("video_steam_path", this.template.watermarkVideoPath);
                intent3.putExtra("quotes_info_extra", this.template.quotes);
                startActivityForResult(intent3, REQUEST_SELECT_PICTURE);

                // Clears the static music selection on VideoRealTimePreviewActivity before the new
                // selection flow begins.
                VideoRealTimePreviewActivity.selectedMusic = null;
                VideoRealTimePreviewActivity.selectedMusicPath = null;

                bundle = new Bundle();
                bundle.putString("param_template_id", template.id);
                bundle.putInt("param_real_time", template.realtimePreview);
                AppUtil.logAnalyticsEvent("event_rtrt_select", bundle);
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        StatusBarUtils.setStatusBarMode(this, false);

        playerView = findViewById(R.id.player_view);
        coverImage = findViewById(R.id.player_image_cover);
        loadingView = findViewById(R.id.video_loading_spin);
        topView = findViewById(R.id.video_preview_top_view);
        coverImage.setVisibility(View.GONE);
        progressLayout = findViewById(R.id.preview_ll_progress_fl);

        progressBar = findViewById(R.id.preview_new_progress_bar);
        View startBtn = findViewById(R.id.view_preview_start_btn);
        startBtn.setOnClickListener(this);
        View backBtn = findViewById(R.id.video_preview_back);
        View shareBtn = findViewById(R.id.video_preview_share);
        backBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);

        StatusBarUtils.adjustTopHeight(backBtn);

        // The proxy is fetched before the template is read, because the stream URL is rewritten
        // through it below.
        downloadManager = VisionApplication.getImageLoader(this);
        player = AppUtil.createPlayer(this);
        playerView.setPlayer(player);
        // The player is attached to the view and given its listener before prepare is called.
        player.addListener(new NewPreviewPlayerListener(this));

        Intent intent = getIntent();
        if (intent != null) {
            Serializable extra = intent.getSerializableExtra("template_extra");
            // finish() only schedules closing, so the rest of onCreate still runs: the EventBus
            // registration and the interstitial below.
            if (extra == null || !(extra instanceof MaterialInfo)) {
                finish();
            } else {
                template = (MaterialInfo) extra;
                String id = template.id;
                materialPath = getMaterialPath(id);

                // 仅竖屏模板需要调用
                Log.d("vision_tag","materail path = " + materialPath);

                if (template != null) {
                    int[] ratio = TemplateAdapter.parseAspectRatio(template.lengthWidthRatio);
                    // A width-to-height ratio below 0.6 counts as tall; for example, {9,16} gives
                    // 0.5625, so the video is zoomed to fill, and with a light status bar the view
                    // is pushed down by the status bar height. Other ratios fit the cover image to
                    // the center.
                    if (ratio[0] > 0 && ratio[1] > 0 && (((float)ratio[0])/ratio[1]) < 0.6f) {
                        if (playerView != null) {
                            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);

                            if (StatusBarUtils.supportsLightStatusBar()) {
                                ((FrameLayout.LayoutParams)playerView.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(this);
                                ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
                                layoutParams.height = StatusBarUtils.getStatusBarHeight(this);
                                topView.setLayoutParams(layoutParams);
                                StatusBarUtils.setStatusBarMode(this, true);
                            }
                        }
                    }
                    else {
                        if (coverImage != null) {
                            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                }


                // Message 1002 is posted after 4000 ms and is cancelled in onPause.
                handler.sendEmptyMessageDelayed(1002, 4000);

                String videoUrl = template.videoStreamPath;
                // Only with network is the stream started on the proxy and played through the
                // proxied URL, so it is cached while it plays.
                if (AppUtil.isNetworkAvailable(this)) {
                    VideoCacheUtils.startProxy(videoUrl);
                    videoUrl = downloadManager.getProxyUrl(videoUrl);
                    player.prepare(AppUtil.buildMediaSource(this, videoUrl));

                    player.setPlayWhenReady(true);
                }
                // While the stream is not fully cached, the small image is preloaded and delivered
                // through the bitmap callback.
                if (!downloadManager.isCached(template.videoStreamPath)) {
                    if (template != null && template.smallImageUrl != null) {
                        AppUtil.preloadImage(this, template.smallImageUrl, new NewPreviewBitmapCallback(this));
                    }
                }

                // Only a missing local material starts the package download (type 1).
                if (materialPath == null && !downloadStarted) {
                    downloadStarted = true;
                    Log.d("vision_tag", "start download service ---");
                    if (template != null) {
                        DownloadService.start(this, template.materialPackagePath, template.id, 1);
                    }
                }
            }
        }
        // EventBus registration is checked first, so a second register call is avoided.
        pageStartTime = System.currentTimeMillis();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        AdManager.showInterstitial("YOUR_PREVIEW_PLACEMENT_ID");
    }

    /**
     * Scans the material directory for a folder named by the id and returns the absolute path of
     * the first file listed inside it. An empty id, no match, an empty folder or any exception
     * gives null. File.listFiles order is not specified, so with several children the choice is
     * not fixed.
     */
    private String getMaterialPath(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        String ret = null;
        try {
            File[] files = FileUtils.listFilesSafe(FileUtils.materialDir);
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (id.equals(file.getName()) && file.isDirectory()) {
                        File[] materials = file.listFiles();
                        if (materials != null && materials.length > 0) {
                            ret = materials[0].getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        HttpProxyCacheServer proxy = VisionApplication.getImageLoader(AppState.appContext);
        if (proxy != null) {
            CacheListener listener = VideoCacheUtils.proxyListener;
            if (listener != null) {
                proxy.unregisterCacheListener(listener);
            }
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        if (handler != null) {
            handler.removeMessages(1002);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2019: {
                // If request is cancelled, the result arrays are empty.
                boolean b = grantResults.length > 0;
                for (int rs : grantResults) {
                    b = b && b && rs == PackageManager.PERMISSION_GRANTED;
                }
                if (b) {
                    downloadMaterial();
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player!= null) {
            player.setPlayWhenReady(true);

            long position = player.getCurrentPosition();
            if (position > 0) {
                player.seekTo(position);
            }
        }
    }

    @Override
    public void onShareVideoUrl(String url) {
        AppUtil.extractVideoInfo(url, new NewPreviewDownloadListener(this, url));
    }

    // 获取视频的本地存储路径
    private String getVideoSavePath(String id) {
        // Joins cameraDir directly with no separator inserted; for id "abc" this gives cameraDir +
        // "hoo_abc.mp4".
        return FileUtils.cameraDir + "hoo_" + id + ".mp4";
    }

    @Override
    public void onChannelSelected(String channel) {
        shareChannel = channel;
        checkStoragePermission();
    }

    @Override
    public void onDirectDownload() {
        Bundle bundle = new Bundle();
        bundle.putString("param_template_id", this.template.id);
        AppUtil.logAnalyticsEvent("event_preview_download_direct", bundle);

        long size = FileUtils.getFileSize(getVideoSavePath(template.id));
        if (size > 0) {
            AppUtil.showToastWithGravityAndOffset(R.string.feed_video_save_tips,0,48,50);
        }
        else {
            shareChannel = "share_ll_download";
            checkStoragePermission();
        }
    }

    private void downloadMaterial() {
        // A non-empty preloaded file is used at once. Otherwise downloadRequested is set and
        // DownloadService fetches the watermark video (type 2); its result returns through
        // getDownloadMessage.
        String videoPath = VideoPreloader.findCachedFile(template.id);
        if (!TextUtils.isEmpty(videoPath) && FileUtils.getFileSize(videoPath) > 0) {
            onVideoFileReady(videoPath);
        }
        else {
            downloadRequested = true;
            DownloadService.start(this, template.watermarkVideoPath, template.id, 2);
        }
    }

    private void onVideoFileReady(String videoPath) {
        // The local-save marker copies the file to the camera path and shows a toast only if the
        // copy succeeded and is non-empty. Any other channel passes the path to the open share
        // fragment, and nothing happens when there is none.
        if (shareChannel == "share_ll_download") {
            boolean success = FileUtils.copyFile(videoPath, getVideoSavePath(template.id));
            if (success && FileUtils.getFileSize(getVideoSavePath(template.id)) > 0) {
                AppUtil.showToastWithGravityAndOffset(R.string.feed_video_save_tips,0,48,50);
            }
        }
        else if (shareFragment != null) {
            shareFragment.videoPath = videoPath;
            shareFragment.shareTo(this, shareChannel);
        }
    }

    private ShareFragment shareFragment;

    /**
     * Bundle with the template id and share_direct set to 1, reached through getShareBundle.
     */
    private Bundle createShareBundle(String id) {
        Bundle ret = new Bundle();
        ret.putString("param_template_id", id);
        ret.putInt("share_direct", 1);
        return ret;
    }
}
