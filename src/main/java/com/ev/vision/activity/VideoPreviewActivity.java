/*
 * Shows a template's preview video and lets the user start using that template. onCreate reads the
 * MaterialInfo from the launching intent and looks for an already-downloaded material folder. It
 * then plays either that folder's sample video or the remote stream through the
 * HttpProxyCacheServer proxy. Tapping start opens the picture selector at once when material is
 * local; otherwise it starts DownloadService and shows the progress bar. Download events then
 * arrive through the sticky EventBus subscriber, which turns them into handler messages, records a
 * cache entry and logs analytics. The flags started and downloading, localPath and progress are
 * shared by click handling, event handling and the public static accessors.
 */
package com.ev.vision.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.AppUtil;

import common.support.logging.util.LogHelper;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import app.base.BaseActivity;
import app.base.PreviewBitmapCallback;
import app.base.PreviewMessageHandler;
import app.base.PreviewPlayerListener;
import app.model.CacheEntry;
import app.model.MaterialInfo;
import com.ev.vision.message.DownloadMessage;
import app.channel.adapter.TemplateAdapter;
import app.net.AppState;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import app.net.VideoCacheUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.ev.hoo.R;
import com.ev.vision.VisionApplication;
import com.ev.vision.download.DownloadService;
import com.ev.vision.pictureselect.PictureSelectorActivity;
import com.ev.vision.widget.LoadingProgressBar;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.File;
import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频预览页面，视频播放、打开媒体选择器 、下载素材进度显示
 */
public class VideoPreviewActivity extends BaseActivity implements CacheListener,
        View.OnClickListener,
        LoadingProgressBar.OnCloseClickListener
{
    /**
     * Bundle keys shared by several analytics events logged below.
     */
    private static final String PARAM_PAGE_DURATION = "param_page_duration";
    private static final String PARAM_TEMPLATE_ID = "param_template_id";
    private SimpleExoPlayer player;
    /**
     * 加载进度动画
     */
    private SpinKitView loadingSpinner;
    /**
     * 视频播放控件
     */
    private PlayerView playerView;
    /**
     * 视频封面图片
     */
    private ImageView coverImage;
    private LoadingProgressBar progressBar;
    /**
     * 模板的信息
     */
    private MaterialInfo template;
    /**
     * Handler built with this activity; it receives the what codes sent by getDownloadMessage and
     * the delayed 1006 message scheduled in onCreate.
     */
    private Handler handler = new PreviewMessageHandler(this);
    /**
     * Last download progress received while start had not yet been tapped; after start, progress
     * goes straight to the handler instead.
     */
    private int progress = 0;
    /**
     * 缓存代理，用来缓存视频
     */
    private HttpProxyCacheServer appHelper;
    /**
     * 是否已经点击开始
     */
    private boolean started;
    /**
     * 模板是否已经开始下载
     */
    private boolean downloading;

    private View topView;

    /**
     * Folder of the downloaded material found by findLocalVideo, or null when none exists; null
     * decides between downloading and opening the picture selector.
     */
    private String localPath;
    /**
     * Whether the proxy's cache file for the stream URL already exists on disk, checked once in
     * onCreate.
     */
    private boolean localFileExists;

    /**
     * 素材开始下载的时间
     */
    private long pageStartTime = -1;

    /**
     * 页面创建时间
     */
    private long createTime = -1;

    /**
     * Time the progress bar was shown after start was tapped without local material; stays -1
     * otherwise, which suppresses the progress-show event.
     */
    private long progressShowTime = -1;

    /**
     * Keeps the preview-duration event to at most one report; it starts true when the stream was
     * already cached, so a cached video is not timed.
     */
    private boolean durationReported = false;

    /** Set once the player is ready, cleared on a player error. */
    private boolean preparing;

    /**
     * Static accessors expose private fields and methods to code outside the class, taking the
     * activity as an explicit argument.
     */
    public static int getProgress(VideoPreviewActivity a) { return a.progress; }
    public static LoadingProgressBar getProgressBar(VideoPreviewActivity a) { return a.progressBar; }
    public static ImageView getCoverImage(VideoPreviewActivity a) { return a.coverImage; }
    public static SpinKitView getLoadingSpinner(VideoPreviewActivity a) { return a.loadingSpinner; }
    public static MaterialInfo getTemplate(VideoPreviewActivity a) { return a.template; }
    public static long getCreateTime(VideoPreviewActivity a) { return a.createTime; }
    public static boolean isLocalFileExists(VideoPreviewActivity a) { return a.localFileExists; }
    public static boolean isStarted(VideoPreviewActivity a) { return a.started; }
    public static boolean isDownloading(VideoPreviewActivity a) { return a.downloading; }
    public static void setDownloading(VideoPreviewActivity a, boolean downloading) { a.downloading = downloading; }
    public static String getLocalPath(VideoPreviewActivity a) { return a.localPath; }
    public static void setLocalPath(VideoPreviewActivity a, String path) { a.localPath = path; }
    public static boolean isPreparing(VideoPreviewActivity a) { return a.preparing; }
    public static void setPreparing(VideoPreviewActivity a, boolean preparing) { a.preparing = preparing; }
    public static String findLocalVideo(VideoPreviewActivity a, String id) { return a.findLocalVideo(id); }
    public static String getVideoPathFromActivity(VideoPreviewActivity a) { return a.getVideoPath(); }
    public static void loadVideo(VideoPreviewActivity a, String url, boolean local) { a.loadVideo(url, local); }
    public static void openPictureSelectorFromActivity(VideoPreviewActivity a) { a.openPictureSelector(); }
    public static void startDownloadServiceFromActivity(VideoPreviewActivity a) { a.startDownloadService(); }

    /**
     * Sticky, so when register runs at the end of onCreate the last posted DownloadMessage is
     * delivered at once, letting a download begun earlier update this page; delivery happens on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDownloadMessage(DownloadMessage downloadMessage)
    {
        LogHelper.logWithTag(LogHelper.buildMessage("old receive msg, id = ").append(downloadMessage.message)
                .append(" now id = "), template != null ? template.id : null, "vision_tag");
        // Events for other templates are ignored: message carries the template id and messageId
        // carries the event kind.
        if (template != null && template.id != null && template.id.equals(downloadMessage.message))
        {
            if (DownloadMessage.DOWNLOAD_START.equals(downloadMessage.messageId))
            {
                Message message = handler.obtainMessage();
                message.what = 1000;
                handler.sendMessage(message);

                // Marks when this page saw the download begin; a finish without a prior start
                // leaves it at -1 and skips the download-time event.
                pageStartTime = System.currentTimeMillis();
            }
            else if (DownloadMessage.DOWNLOAD_PROGRESS.equals(downloadMessage.messageId))
            {
                Log.d("vision_tag", LogHelper.buildMessage("preview get pro = ")
                        .append(downloadMessage.progress).append(" ").append(started).toString());
                // Before start is tapped the bar is hidden, so the value is only stored in
                // progress rather than sent to the handler.
                if (started)
                {
                    Message message = handler.obtainMessage();
                    message.what = 1001;
                    message.arg1 = downloadMessage.progress;
                    handler.sendMessage(message);
                }
                else
                {
                    progress = downloadMessage.progress;
                }
            }
            else if (DownloadMessage.DOWNLOAD_FINISH.equals(downloadMessage.messageId))
            {
                Message message = handler.obtainMessage();
                message.what = 1002;
                handler.sendMessage(message);

                // Records the finished template with download and last-use times set to now, then
                // asks AppUtil to trim the cache.
                CacheEntry cacheEntry = new CacheEntry();
                cacheEntry.id = template.id;
                cacheEntry.downloadTime = System.currentTimeMillis();
                cacheEntry.lastUseTime = System.currentTimeMillis();
                AppUtil.saveCacheEntry(cacheEntry);
                AppUtil.trimCache();

                // Elapsed time from download start to finish, e.g. started at 10000 ms and
                // finished at 13500 ms gives 3500.
                if (pageStartTime > 0)
                {
                    Bundle bundle = new Bundle();
                    bundle.putLong(PARAM_PAGE_DURATION, System.currentTimeMillis() - pageStartTime);
                    bundle.putString(PARAM_TEMPLATE_ID, template.id);
                    AppUtil.logAnalyticsEvent("event_down_material", bundle);
                }

                // Same calculation measured from when the progress bar was first shown.
                if (progressShowTime > 0)
                {
                    Bundle bundle = new Bundle();
                    bundle.putLong(PARAM_PAGE_DURATION, System.currentTimeMillis() - progressShowTime);
                    bundle.putString(PARAM_TEMPLATE_ID, template.id);
                    AppUtil.logAnalyticsEvent("event_progress_show", bundle);
                }
           }
            else if (DownloadMessage.DOWNLOAD_FAIL.equals(downloadMessage.messageId))
            {
                Message message = handler.obtainMessage();
                message.what = 1003;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 启动下载服务
     */
    private void startDownloadService()
    {
        Log.d("vision_tag", "start download service ---");
        if (template != null)
        {
            // Does nothing without a template; passes the package path, the template id and 1 to
            // the service.
            DownloadService.start(this, template.materialPackagePath,
                    template.id, 1);
        }
    }


    @Override
    public void onBackPressed()
    {
        AppUtil.logAnalyticsEvent("event_g_back", null);
        onClose();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.video_preview_back:
            {
                AppUtil.logAnalyticsEvent("event_g_back", null);
                onClose();
                break;
            }
            case R.id.view_preview_start_btn:
            {
                // Ignores repeat taps so a second download or picture selector launch cannot
                // start.
                if (started)
                {
                    return;
                }
                started = true;

                // 本地文件不存在
                if (localPath == null)
                {
                    // No local material: show progress, mark the download as running and start the
                    // service; the sticky subscriber then reports progress.
                    progressBar.setVisibility(View.VISIBLE);
                    downloading = true;
                    startDownloadService();
                    progressShowTime = System.currentTimeMillis();
                }
                else
                {
                    openPictureSelector();
                }

                Bundle bundle = new Bundle();
                bundle.putString(PARAM_TEMPLATE_ID, template.id);
                bundle.putInt("param_real_time", template.realtimePreview);
                AppUtil.logAnalyticsEvent("event_g_start", bundle);
                break;
            }
            // Opens VideoConfirmActivity with the watermarked video path and a source marker
            // naming this preview.
            case R.id.video_preview_share:
            {
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_TEMPLATE_ID, template.id);
                AppUtil.logAnalyticsEvent("event_g_share", bundle);
                Intent intent = new Intent(this, VideoConfirmActivity.class);
                intent.putExtra("small_img_extra", template.smallImageUrl);
                intent.putExtra("id_extra", template.id);
                intent.putExtra("video_steam_path", template.watermarkVideoPath);
                intent.putExtra("video_confirm_from", "source_preview");
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        StatusBarUtils.setStatusBarMode(this, false);

        playerView = findViewById(R.id.player_view);
        coverImage = findViewById(R.id.player_image_cover);

        // 视频显示加载中动画
        loadingSpinner = findViewById(R.id.video_loading_spin);

        progressBar = findViewById(R.id.video_material_progress);
        progressBar.setTitle(R.string.loading);
        progressBar.setOnCloseClickListener(this);
        topView = findViewById(R.id.video_preview_top_view);


        // 封面设置隐藏
        coverImage.setVisibility(View.GONE);

        findViewById(R.id.view_preview_start_btn).setOnClickListener(this);
        View view = findViewById(R.id.video_preview_back);
        view.setOnClickListener(this);
        findViewById(R.id.video_preview_share).setOnClickListener(this);

        StatusBarUtils.adjustTopHeight(view);
        appHelper = VisionApplication.getImageLoader(this);

        // The player listener is built with this activity and attached once here; the media source
        // itself is set later by loadVideo.
        player = AppUtil.createPlayer(this);
        playerView.setPlayer(player);

        PreviewPlayerListener listener = new PreviewPlayerListener(this);
        // The player is prepared and the listener added once.
        player.prepare();
        player.addListener(listener);

        Intent intent = getIntent();
        if (intent != null)
        {
            //得到模板信息
            Serializable materialInfo = intent.getSerializableExtra("template_extra");
            if (materialInfo != null && (materialInfo instanceof MaterialInfo))
            {
                template = (MaterialInfo) materialInfo;
                final String path = template.videoStreamPath;
                //文件是否已经存在
                boolean fileExists = false;
                // Rebuilds the file name the proxy uses for this stream inside its cache
                // directory, setting the shared cacheKey directory path the first time.
                if (!TextUtils.isEmpty(path))
                {
                    if (VideoCacheUtils.cacheKey == null)
                    {
                        VideoCacheUtils.cacheKey = VideoCacheUtils.getCacheDir(AppState.appContext).getAbsolutePath();
                    }
                    String fileName = VideoCacheUtils.toCacheFileName(path);
                    File file = new File(VideoCacheUtils.cacheKey, fileName);
                    fileExists = file.exists();
                }

                localFileExists = fileExists;
                localPath = findLocalVideo(template.id);
                if (template != null)
                {
                    // A width-to-height ratio below 0.6 counts as a tall video, e.g. 9:16 gives
                    // 0.5625 and takes this branch while 3:4 gives 0.75 and only sets the cover
                    // scale type.
                    int[] ratios = TemplateAdapter.parseAspectRatio(template.lengthWidthRatio);
                    if (ratios[0] > 0 && ratios[1] > 0 && (((float)ratios[0])/ratios[1]) < 0.6F)
                    {
                        if (playerView != null)
                        {
                            playerView.setResizeMode(4);

                            // On devices with light status bar support, the player and topView are
                            // pushed down by the status bar height and the status bar mode is
                            // switched.
                            if (StatusBarUtils.supportsLightStatusBar())
                            {
                                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)playerView.getLayoutParams();
                                params.topMargin = StatusBarUtils.getStatusBarHeight(this);

                                ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
                                layoutParams.height = StatusBarUtils.getStatusBarHeight(this);
                                topView.setLayoutParams(layoutParams);
                                StatusBarUtils.setStatusBarMode(this, true);
                            }
                        }
                    }
                    else
                    {
                        if (coverImage != null)
                        {
                            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                    }
                }

                // Must be set before streaming starts so that onCacheAvailable skips timing a
                // video that was already fully cached.
                durationReported = localFileExists;

                // Streaming path: listen for cache progress, play through the proxy, preload the
                // small cover image when the stream is not yet cached, and schedule message 1006
                // after 2000 ms.
                if (localPath == null)
                {
                    appHelper.registerCacheListener(this, template.videoStreamPath);
                    loadVideo(template.videoStreamPath, false);

                    if (!appHelper.isCached(template.videoStreamPath) && template != null && template.smallImageUrl != null)
                    {
                        AppUtil.preloadImage(this, template.smallImageUrl, new PreviewBitmapCallback(this));
                    }
                    handler.sendEmptyMessageDelayed(1006, 2000);
                }
                else
                {
                    // Local path: play the sample file inside the downloaded material folder
                    // directly, without the proxy.
                    loadVideo(getVideoPath(), true);
                }
            }
            else
            {
                // Without a valid MaterialInfo extra there is nothing to preview, so the activity
                // closes.
                finish();
            }
        }

        createTime = System.currentTimeMillis();

        // Guarded because registering the same subscriber twice with EventBus throws.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Stops and releases the player, then clears the field so onPause and onResume skip it.
        if (player != null)
        {
            player.stop(false);
            player.release();
            player = null;
        }
        if (appHelper != null)
        {
            appHelper.unregisterCacheListener(this);
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (player != null)
        {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (player != null)
        {
            player.setPlayWhenReady(true);
            // Resumes playback and seeks to the current position when it is past zero.
            long pos = player.getCurrentPosition();
            if (pos > 0)
            {
                player.seekTo(pos);
            }
        }
    }

    /**
     * Scans materialDir for a directory named exactly as the id and returns the path of its first
     * entry; returns null for an empty id, no match, an empty folder or any exception.
     */
    private String findLocalVideo(String id)
    {
        if (TextUtils.isEmpty(id))
        {
            return null;
        }
        try
        {
            File[] filesList = FileUtils.listFilesSafe(FileUtils.materialDir);
            if (filesList != null && filesList.length > 0)
            {
                for (File file : filesList)
                {
                    if (id.equals(file.getName()) && file.isDirectory())
                    {
                        File[] directoryList = file.listFiles();
                        if (directoryList != null && directoryList.length > 0)
                        {
                            return directoryList[0].getAbsolutePath();
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds localPath plus separator plus a fixed sample file name; null when no material is
     * local.
     */
    private String getVideoPath()
    {
        if (localPath == null)
        {
            return null;
        }

        return LogHelper.joinPath(new StringBuilder().append(localPath), File.separator, "hooah_sample.mp4");
    }



    /**
     * Logs the select event, passes the template details and localPath to PictureSelectorActivity,
     * then finishes this page so it is not returned to.
     */
    private void openPictureSelector()
    {
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TEMPLATE_ID, template.id);
        AppUtil.logAnalyticsEvent("event_g_select", bundle);

        Intent intent = new Intent(VideoPreviewActivity.this,
                PictureSelectorActivity.class);
        intent.putExtra("file_path_extra", localPath);
        intent.putExtra("id_extra", template.id);
        intent.putExtra("photo_info_extra", template.photos);
        intent.putExtra("inc_extra", template.instruction);
        intent.putExtra("small_img_extra", template.smallImageUrl);
        intent.putExtra("id_extra", template.id);
        intent.putExtra("h_w_ratio_extra", template.lengthWidthRatio);

        // 添加视频帧数
        int bestFrameCount = 0;
        String videoPath = getVideoPath();
        if (videoPath != null)
        {
            // Frame count assumes 25 per second with one extra second, e.g. a 7 s video gives (7 +
            // 1) * 25 = 200; it stays 0 without a local video.
            bestFrameCount = (AppUtil.getVideoDurationSeconds(videoPath) + 1) * 25;
        }
        intent.putExtra("video_frame_count", bestFrameCount);

        startActivity(intent);
        finish();
    }


    /**
     * Streams are rewritten to the proxy URL so playback fills the disk cache that
     * onCacheAvailable watches.
     */
    private void loadVideo(String url, boolean local)
    {
        // With no network a streamed video is not loaded and the player stays without a media
        // source; local files are loaded regardless.
        if (local || AppUtil.isNetworkAvailable(this))
        {
            if (!local)
            {
                // 设置视频url
                url = appHelper.getProxyUrl(url);
            }
            player.setMediaSource(AppUtil.buildMediaSource(this, url));
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onCacheAvailable(File file, String url, int percent)
    {
        // Only a complete cache (100 percent) logs the time since createTime, once per page.
        if (percent == 100)
        {
            if (!durationReported)
            {
                Bundle bundle = new Bundle();
                bundle.putString(PARAM_TEMPLATE_ID, template.id);
                bundle.putLong("param_duration", System.currentTimeMillis() - createTime);
                AppUtil.logAnalyticsEvent("event_preview_duration", bundle);
                durationReported = true;
            }
        }
    }

    /**
     * Called by back, the back button and the progress bar's close button; with a template it
     * stops DownloadService before finishing.
     */
    @Override
    public void onClose()
    {
        if (template != null)
        {
            //暂停下载服务
            DownloadService.stop(this);
        }

        finish();
    }
}
