/*
 * Shows a vertically paged feed of videos in which one ExoPlayer and one PlayerView are moved into
 * whichever item snaps to the top, and handles liking, template launching, sharing and saving of
 * the playing video. onPageSelected moves the player view, prepares the video through the caching
 * proxy and preloads the next two items. A 200 ms progressUpdater loop drives the progress bar and
 * counts stalls for the play-end analytics. Share and save actions set shareKind and pass the
 * storage permission check. They then either use a cached file at once or start DownloadService
 * and wait for sticky DownloadMessage events before calling playOrSave.
 */
package app.feed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.vision.listeners.BaseFragment;
import app.model.Constants;
import com.ev.vision.message.DownloadMessage;
import feed.ad.FeedItemAdapter;
import app.feed2.FeedRequestManager;
import app.feed2.VideoPreloader;
import app.feed.model.FeedVideo;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import app.feed.share.ShareFragment;
import app.net.AppPrefs;
import app.vision.core.util.EditSession;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.danikula.videocache.HttpProxyCacheServer;
import androidx.core.content.ContextCompat;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.ev.hoo.R;
import com.ev.vision.VisionApplication;
import com.ev.vision.download.DownloadService;
import com.ev.vision.feed.FeedListActivity;
import com.ev.vision.picture_dark.PictureSelectorActivity_dark;
import com.ev.vision.user.LoginActivity;
import com.ev.vision.widget.ProgressBar_dark;
import com.google.android.exoplayer2.ui.PlayerView;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends BaseFragment implements View.OnClickListener, FeedItemAdapter.FeedActionListener, ShareFragment.ShareListener, ProgressBar_dark.OnCloseClickListener {

    /**
     * Set in onCreateView by casting the host activity, so this fragment assumes a
     * FeedListActivity host; onClick uses it to close the screen.
     */
    public FeedListActivity activity;
    public RecyclerView feedRecyclerView;
    public View progressLayout;
    public ProgressBar_dark downloadProgressBar;
    public RefreshLayout refreshLayout;

    public ShareFragment shareDialog;

    public int initialIndex;

    public PlayerView playerView;
    public SimpleExoPlayer player;
    public ProgressBar playProgress;
    public ProgressBar loadingVideo;

    public View videoPreviewTopView;
    public View errorLayout;

    public View errorRefresh;

    public GravitySnapHelper pageSnapHelper;

    public HorizontalScrollView channelScroll;

    public FeedItemAdapter adapter;
    public List<FeedVideo> feedList = new ArrayList<>();
    public Handler handler;
    /**
     * Playback position in milliseconds, refreshed by updateProgress and read by reportPlayEnd as
     * the watched time of the video being left.
     */
    public long currentPosition = 0;
    /**
     * Duration in milliseconds of the current video, taken in onFirstFrameRendered and multiplied
     * by playCount in reportPlayEnd when buffering is set.
     */
    public long duration = 0;
    /**
     * Static, so one counter is shared by every FeedFragment instance; updateProgress raises it
     * once per 200 ms tick in which the position did not move, and reportPlayEnd resets it to 0.
     */
    public static int stallCount = 0;
    /**
     * Cleared on the first rendered frame; when true, reportPlayEnd adds whole loops (duration *
     * playCount) to the watched time.
     */
    public boolean buffering;
    /**
     * Reset to 1 on each first frame; incrementPlayCount raises it, and reportPlayEnd reports it
     * as play_count.
     */
    public int playCount;
    public long firstStartPlayTime;
    public long firstOverPlayTime;
    /**
     * Kept in one final field so the same instance can be removed with handler.removeCallbacks
     * before it is posted again, which keeps at most one pending tick.
     */
    public final Runnable progressUpdater = this::updateProgress;
    /**
     * Adapter index of the item that holds the player; -1 until onPageSelected first attaches it,
     * and every "current feed" lookup, download filter and analytics bundle keys off this value.
     */
    public int playPosition = -1;
    /**
     * Local caching proxy from the videocache library; onPageSelected plays proxy URLs so played
     * bytes land in its cache.
     */
    public HttpProxyCacheServer proxy;

    /**
     * Passed to setPlayWhenReady when a page is prepared and to updateLoadingState on resume, so
     * false leaves new pages paused.
     */
    public boolean autoPlay = true;

    /**
     * While false, tapping the error retry button writes feed_group_id back to 0.
     */
    public boolean feedGroupSaved = false;

    /**
     * Channel chosen in the share dialog, handed to shareDialog.shareTo once the video file is
     * ready.
     */
    public String shareType = "cancel";

    /**
     * View holder of the item that currently contains the player view; used for the play icon and
     * the share-icon pulse animation.
     */
    public FeedItemAdapter.FeedItemViewHolder currentHolder;

    public RecyclerView.OnScrollListener scrollListener = new ShareScrollStateListener(this);
    /**
     * Last page for which preloading was decided; onPageSelected preloads only when moving past it
     * or on page 0.
     */
    public int preloadIndex;

    public int shareKind = -1; // 1: direct share, 2: share dialog, 3: save

    /**
     * Copies the caller's items into feedList rather than keeping the caller's list object.
     */
    public FeedFragment(List<FeedVideo> list, int initialIndex) {
        feedList.addAll(list);
        this.initialIndex = initialIndex;
    }

    /**
     * Leaves feedList empty, in which case onPageSelected returns at once and no video plays.
     */
    public FeedFragment() {}

    /**
     * Opens the share dialog for the tapped item; the file actually shared later comes from
     * getCurrentFeed, the playing item.
     */
    @Override
    public void onShare(int pos) {
        shareKind = 2;
        AppUtil.logAnalyticsEvent("feed_minor_share", buildFeedBundle(pos));
        showShareDialog(pos);
    }

    @Override
    public void onShareWhatsApp(int pos) {
        // Marks a direct share so that playOrSave hands the file straight to the share intent once
        // it is available.
        shareKind = 1;
        AppUtil.logAnalyticsEvent("feed_main_share", buildFeedBundle(pos));
        checkStoragePermission();
        if (feedList != null && feedList.size() > pos) {
            FeedVideo item = feedList.get(pos);
            reportIconClick(item.id, 1);
        }
    }

    @Override
    public void onTemplateClick(int pos) {
        if (feedList != null && feedList.size() > pos) {
            FeedVideo item = feedList.get(pos);
            if (item.template != null) {
                VideoPreloader.cancelAll();
                EditSession.reset();
                Intent intent = new Intent(getContext(), PictureSelectorActivity_dark.class);
                intent.putExtra("file_path_extra", FileUtils.findCachedFile(item.template.id));
                intent.putExtra("where_from", "source_feed");

                intent.putExtra("id_extra", item.template.id);
                intent.putExtra("photo_info_extra", item.template.photos);
                intent.putExtra("inc_extra", item.template.instruction);
                intent.putExtra("small_img_extra", item.template.smallImageUrl);
                intent.putExtra("material_package_path", item.template.materialPackagePath);

                intent.putExtra("id_extra", item.template.id);
                intent.putExtra("h_w_ratio_extra", item.template.lengthWidthRatio);
                intent.putExtra("video_steam_path", item.template.videoStreamPath);
                intent.putExtra("quotes_info_extra", item.template.quotes);

                startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString("param_template_id", item.template.id);
                AppUtil.logAnalyticsEvent("feed_template_click", bundle);
            }
        }
    }

    @Override
    public void onLike(int position) {
        // Sends "0" as user_id when nobody is logged in.
        Map<String, String> params = new HashMap<>();
        if (LoginActivity.currentUser != null) {
            params.put("user_id", "" + LoginActivity.currentUser.userId);
        } else {
            params.put("user_id", "0");
        }
        params.put("feed_id", feedList.get(position).id);
        FeedRequestManager.getInstance().postUserLike(params);

        // The adapter has already flipped likeState, so 0 here means the tap was an unlike.
        if (feedList != null && feedList.size() > position) {
            if (feedList.get(position).likeState == 0) {
                AppUtil.logAnalyticsEvent("profile_star_likeundo", buildFeedBundle(position));
            } else {
                AppUtil.logAnalyticsEvent("profile_star_like", buildFeedBundle(position));
            }
        }

    }

    /**
     * Returns null when pos is past the end of feedList, so callers such as reportDownloadResult
     * check for null before adding keys.
     */
    public final Bundle buildFeedBundle(int pos) {
        Bundle bundle = null;
        if (feedList != null && feedList.size() > pos) {
            FeedVideo item = feedList.get(pos);
            bundle = new Bundle();
            bundle.putString("feed_id", item.id);
        }
        return bundle;
    }


    /**
     * Fills the dialog with the cached file path (possibly empty), feed id and this fragment as
     * listener; later, onChannelSelected and playOrSave case 2 depend on shareDialog being set
     * here.
     */
    public void showShareDialog(int pos) {

        if (feedList != null && feedList.size() > pos) {

            shareDialog = new ShareFragment();
            String path = VideoPreloader.findCachedFile(feedList.get(pos).id);
            shareDialog.videoPath = path;
            shareDialog.feedId = feedList.get(pos).id;
            shareDialog.shareListener = this;
            shareDialog.reportFeedId = feedList.get(pos).id;
            // show the dialog through a child fragment transaction
            shareDialog.show(getChildFragmentManager(), "share");

        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Proxy is created before the list so onPageSelected can build proxy URLs; onPageSelected
        // recreates it if still null.
        proxy = VisionApplication.getImageLoader(getContext());

        handler = new Handler();
        feedRecyclerView = view.findViewById(R.id.feed_recyclerview);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and load-more are switched off; only autoRefresh from the error retry
        // button drives the refresh header.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableAutoLoadMore(false);
        MaterialHeader header = (MaterialHeader) refreshLayout.getRefreshHeader();
        header.setColorSchemeColors(0xFF000000);
        refreshLayout.setEnableRefresh(false);

        refreshLayout.setEnableOverScrollDrag(false);


        feedRecyclerView.addOnScrollListener(scrollListener);

        videoPreviewTopView = view.findViewById(R.id.video_preview_top_view);

        playProgress = view.findViewById(R.id.play_video_progress);
        progressLayout = view.findViewById(R.id.feed_fragment_progress_fl);
        loadingVideo = view.findViewById(R.id.loading_video);
        errorLayout = view.findViewById(R.id.error_layout);
        errorRefresh = view.findViewById(R.id.error_refresh);
        progressLayout.setOnClickListener(this);
        downloadProgressBar = view.findViewById(R.id.feed_fragment_progress_bar);
        channelScroll = view.findViewById(R.id.channel_scroll);
        channelScroll.setSmoothScrollingEnabled(true);
        downloadProgressBar.setOnCloseClickListener(this);
        errorRefresh.setOnClickListener(this);
        errorLayout.setVisibility(View.GONE);

        // On devices with a light status bar the top spacer is made exactly as tall as the status
        // bar so content starts below it.
        if (StatusBarUtils.supportsLightStatusBar()) {
            ViewGroup.LayoutParams layoutParams = videoPreviewTopView.getLayoutParams();
            layoutParams.height = StatusBarUtils.getStatusBarHeight(getContext());
            videoPreviewTopView.setLayoutParams(layoutParams);
        }

        View close = view.findViewById(R.id.feed_right_back);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the close button 5 px under the status bar, pinned to the top-right corner.
        params.topMargin = StatusBarUtils.getStatusBarHeight(getContext()) + 5;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        close.setLayoutParams(params);
        close.setOnClickListener(this);

        adapter = new FeedItemAdapter(getContext(), feedList, false);


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        feedRecyclerView.setLayoutManager(layoutManager);

        if (feedRecyclerView != null) {
            // Snapping each item's top edge to the list's top turns the vertical list into
            // one-item-per-screen paging.
            pageSnapHelper = new GravitySnapHelper(Gravity.TOP, false);
            pageSnapHelper.attachToRecyclerView(feedRecyclerView);
        }

        feedRecyclerView.setAdapter(adapter);
        feedRecyclerView.setHasFixedSize(true);
        // No item animator, with up to 5 cached item views, so items are rebound without
        // animations while the player view is moved between them.
        feedRecyclerView.setItemAnimator(null);
        feedRecyclerView.setItemViewCacheSize(5);

        adapter.listener = this;

        // The layout listener receives this fragment so it can act once the list has been laid
        // out.
        feedRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollLayoutListener(this));

        // 把群组id填充到sp中
        SharedPreferences preferences = AppPrefs.getInstance(getContext()).prefs;
        SharedPreferences.Editor editor = preferences.edit();
        // feed_group_id is always written as 0 when the view is created.
        int id = 0;
        editor.putInt("feed_group_id", id);
        editor.apply();


        // The PlayerView is inflated once and detached from its inflated root so it has no parent;
        // a view can have only one parent, and onPageSelected later adds it to each page in turn.
        View playerViewParent = LayoutInflater.from(getContext()).inflate(R.layout.player_view_layout, null);
        FrameLayout rootView = playerViewParent.findViewById(R.id.root_view);
        PlayerView playerView = playerViewParent.findViewById(R.id.player_view);
        rootView.removeView(playerView);

        playerView.setOnClickListener(new ShareToggleClickListener(this));
        this.playerView = playerView;

        // A single player instance serves every page; its video listener and player listener
        // receive this fragment so they can call back into it.
        player = AppUtil.createPlayer(getContext());
        player.addVideoListener(new ShareLoadListener(this));
        player.addListener(new ShareFragmentPlayerListener(this));

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;


    }


    @Override
    public void onResume() {
        super.onResume();
        // Resumes or keeps paused according to autoPlay.
        updateLoadingState(autoPlay);
    }

    /**
     * Runs every 200 ms while playing. It compares the bar's last value with the new position
     * before writing it, so an unchanged non-zero position counts as one stall tick; e.g. 5 such
     * ticks make carton_time2 "1.0" seconds in reportPlayEnd.
     */
    public final void updateProgress() {

        if (player != null) {
            currentPosition = player.getCurrentPosition();
        }
        Log.d("vision_tag", "FeedFragment===updateTime===" + currentPosition + "====" + duration + "=====" + playProgress.getProgress());
        Log.d("vision_tag", "AnalyticsListener======" + currentPosition + "====" + duration);
        if (playProgress.getProgress() == currentPosition && currentPosition != 0) {
            stallCount++;
        }
        long positionMs = currentPosition;
        // Drops any queued tick before possibly posting a new one, so calls from elsewhere do not
        // start a second loop.
        handler.removeCallbacks(progressUpdater);
        // The bar's max is set from the duration in milliseconds in resetPlayProgress, so the
        // position is written in the same unit.
        int p = (int) positionMs;
        if (playProgress != null && playProgress.getVisibility() == View.VISIBLE) {
            playProgress.setProgress(p);
        }
        // Schedule an update unless the player is idle (1) or ended (4).
        int playbackState = player == null ? 1 : player.getPlaybackState();
        if (playbackState != 1 && playbackState != 4) {
            handler.postDelayed(progressUpdater, 200);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus refuses to register the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {

            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        // Unregistering matches the registration in onCreate and stops sticky DownloadMessage
        // delivery to this instance.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (FeedListActivity) getActivity();
        return LayoutInflater.from(getContext()).inflate(R.layout.feed_list_fragment_layout, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_refresh:
                // Retry shows the refresh header via autoRefresh.
                refreshLayout.autoRefresh();

                if (!feedGroupSaved) {
                    SharedPreferences preferences = AppPrefs.getInstance(getContext()).prefs;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("feed_group_id", 0);
                    editor.apply();
                }
                break;
            case R.id.feed_right_back:
                activity.finish();
                break;
        }
    }

    @Override
    public void onDirectDownload() {
        // Downloads the playing item, not a tapped position.
        this.onDownload(playPosition, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pauses; the player keeps its prepared media so onResume can continue.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Called once a new video shows its first frame. The previous video's stats are closed first,
     * using the old firstStartPlayTime and currentPosition, and only then is the start time reset
     * for the new one; swapping the two reportPlayEnd steps would measure zero.
     */
    public final void onFirstFrameRendered() {
        new Handler().postDelayed(new PlayShareFragmentTask(this), 200);
        playCount = 1;
        duration = player.getDuration();
        Log.d("vision_tag", "feed-AnalyticsListener======" + "onRenderedFirstFrame");
        buffering = false;
        firstOverPlayTime = System.currentTimeMillis();
        Log.d("vision_tag", "AnalyticsListener======" + "@@" + "videoFirstOverPlayTime" + firstOverPlayTime);
        reportPlayEnd();
        //播放视频之前计算【播放时长】，【卡顿时长】，【卡顿次数】
        firstStartPlayTime = System.currentTimeMillis();
        Log.d("vision_tag", "AnalyticsListener======" + "@@" + "videoFirstStartPlayTime" + firstStartPlayTime);
        reportVideoPlay();
    }

    @Override
    public void onDownload(int pos, boolean maker) {
        // The negative-position check matters because onDirectDownload passes playPosition, which
        // is -1 before any page has played.
        if (feedList != null && feedList.size() > pos && pos >= 0) {
            FeedVideo feedVideo = feedList.get(pos);
            AppUtil.logAnalyticsEvent("feed_download_click", buildFeedBundle(pos));
            // A non-empty file already at the camera path means the video was saved before, so
            // only the toast shows and no download starts.
            if (FileUtils.getFileSize(cachedVideoPath(feedVideo.id)) > 0) {
                AppUtil.showToastWithGravityAndOffset(R.string.feed_video_save_tips, Toast.LENGTH_SHORT, Gravity.TOP, 50);
            } else {
                shareKind = 3;
                checkStoragePermission();
            }
            reportIconClick(feedVideo.id, 3);
        }
    }

    /**
     * Target path for saved videos: for id "42" it is cameraDir + "hoo_42.mp4".
     */
    public final String cachedVideoPath(String fileId) {
        return FileUtils.cameraDir + "hoo_" + fileId + ".mp4";
    }

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult to recognise the
     * storage permission reply.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 2005;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            boolean result = true;
            // Once any entry is denied the flag stays false for the rest of the loop, so the
            // action continues only if no entry was denied.
            for (int r : grantResults) {
                if (!result || r != PackageManager.PERMISSION_GRANTED) {
                    result = false;
                } else {
                    result = true;
                }
            }
            if (result) {
                startPlayOrDownload();
            }
        }
    }

    /**
     * Static entry point that moves playback to pageIndex. Repeats for the current page and calls
     * on an empty list are ignored. If the target item is not laid out yet, nothing is attached
     * and playPosition stays unchanged.
     */
    public static void onPageSelected(FeedFragment feedFragment, int pageIndex) {

        if (feedFragment.feedList.size() == 0) {
            return;
        }
        Log.d("vision_tag", "onPageChange pageIndex = " + pageIndex + " , videoPlayPosition = " + feedFragment.playPosition);
        if (pageIndex == feedFragment.playPosition) {
            return;
        }
        // Logs navigation direction only after a first page has played; the very first selection
        // has no previous video.
        if (feedFragment.playPosition != -1) {
            feedFragment.reportPlayWhichVideo(feedFragment.playPosition < 0 ? 0 : feedFragment.playPosition, pageIndex);
        }

        ViewGroup parent = (ViewGroup) feedFragment.playerView.getParent();
        if (parent != null) {
            // Restores the previous item's overlay children (from index 1) to visible, then hides
            // its last child again.
            ViewGroup parentHolder = (ViewGroup) parent.getParent();
            for (int i = 1; i < parentHolder.getChildCount(); i++) {
                parentHolder.getChildAt(i).setVisibility(View.VISIBLE);
            }
            parentHolder.getChildAt(parentHolder.getChildCount() - 1).setVisibility(View.INVISIBLE);
        }

        // The player view must leave its old page before addView below, since adding a view that
        // still has a parent throws.
        ViewGroup oldParent = (ViewGroup) feedFragment.playerView.getParent();
        if (oldParent != null) {
            int index = oldParent.indexOfChild(feedFragment.playerView);
            if (index >= 0) {
                oldParent.removeViewAt(index);
            }
        }

        feedFragment.hideDownloadProgress();

        if (feedFragment.currentHolder != null) {
            AppUtil.startPulseAnimationReset(feedFragment.currentHolder.shareImage);
        }

        // The spinner shows until updateLoadingState(true) hides it once playback is confirmed.
        feedFragment.loadingVideo.setVisibility(View.VISIBLE);
        feedFragment.loadingVideo.getIndeterminateDrawable().setColorFilter(0x91FFFFFF, PorterDuff.Mode.SRC_IN);

        RecyclerView.LayoutManager m = feedFragment.feedRecyclerView.getLayoutManager();
        View target = m.findViewByPosition(pageIndex);
        if (target != null) {
            RecyclerView.ViewHolder h = feedFragment.feedRecyclerView.getChildViewHolder(target);
            feedFragment.currentHolder = (FeedItemAdapter.FeedItemViewHolder) h;

            feedFragment.currentHolder.playerLayout.addView(feedFragment.playerView);
            feedFragment.playerView.requestFocus();
            feedFragment.playerView.setVisibility(View.VISIBLE);
            feedFragment.playerView.setAlpha(1);
            feedFragment.playerView.setPlayer(feedFragment.player);
            // playPosition is updated before the activity and URL checks, so a page with an empty
            // URL still becomes current for sharing and downloading.
            feedFragment.playPosition = pageIndex;
            String url = feedFragment.feedList.get(pageIndex).videoUrl;
            Log.d("vision_tag", "page seleted, pos = " + pageIndex + " , url = " + url);
            if (!AppUtil.isActivityAlive(feedFragment.getActivity())) {
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The pending preload of this URL is cancelled because the player is about to fetch it
            // directly through the proxy.
            VideoPreloader.cancelPreload(url);
            if (feedFragment.proxy == null) {
                feedFragment.proxy = VisionApplication.getImageLoader(feedFragment.getContext());
            }

            String proxyUrl = feedFragment.proxy.getProxyUrl(url);
            // Seeking to 0 before prepare starts each newly selected video from its beginning.
            feedFragment.player.seekTo(0L);
            feedFragment.player.prepare(AppUtil.buildMediaSource(feedFragment.getContext(), proxyUrl));
            feedFragment.player.setPlayWhenReady(feedFragment.autoPlay);

            // 预加载
            if (feedFragment.adapter != null && (pageIndex > feedFragment.preloadIndex || pageIndex == 0)) {
                List<FeedVideo> list = feedFragment.adapter.items;
                if (list != null && list.size() > pageIndex + 1) {
                    VideoPreloader.preload(list.get(pageIndex + 1).videoUrl);
                }
                if (list != null && list.size() > pageIndex + 2) {
                    VideoPreloader.preload(list.get(pageIndex + 2).videoUrl);
                }
            }
            feedFragment.preloadIndex = pageIndex;
        }

    }

    public final void hideDownloadProgress() {
        hideProgressOf(this);
    }

    /**
     * The flag means "playing": true hides the spinner and play icon, resumes the player and
     * restarts progress ticks; false shows the play icon, pauses and stops the ticks, but does not
     * show the spinner again.
     */
    public void updateLoadingState(boolean visible) {
        if (loadingVideo != null && visible) {
            loadingVideo.setVisibility(View.GONE);
        }
        if (currentHolder != null) {
            if (visible) {
                currentHolder.playIcon.setVisibility(View.INVISIBLE);
            } else {
                currentHolder.playIcon.setVisibility(View.VISIBLE);
            }
        }
        if (player != null) {
            player.setPlayWhenReady(visible);
        }

        if (visible) {
            if (handler != null) {
                handler.postDelayed(progressUpdater, 200);
            }
        } else {
            if (handler != null) {
                handler.removeCallbacks(progressUpdater);
            }
        }
    }

    /**
     * The second argument is sent as icon_type; callers pass 1 for the direct share icon and 3 for
     * download.
     */
    public void reportIconClick(String id, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("feed_id", id);
        params.put("icon_type", String.valueOf(position));
        FeedRequestManager.getInstance().postBehavior(params);
    }

    @Override
    public void onShareVideoUrl(final String id) {
        AppUtil.extractVideoInfo(id, new ShareVideoMakeListener(this, id));
    }

    @Override
    public void onPlay(int position, boolean b) {
        updateLoadingState(b);
    }

    @Override
    public void onClose() {
        DownloadService.stop(getContext());
        progressLayout.setVisibility(View.GONE);
        downloadProgressBar.reset();
        downloadStartTime = -1;
        AppUtil.logFirebaseEvent("feed_download_cancel", (Bundle) null);
    }

    @Override
    public void onChannelSelected(String type) {
        // Called from the share dialog once a channel is chosen; the chosen type waits in
        // shareType until playOrSave case 2.
        shareType = type;
        checkStoragePermission();
    }

    /**
     * Common gate for share and save: with permission granted the action runs now, otherwise the
     * request's result arrives in onRequestPermissionsResult, which continues the same flow.
     */
    public final void checkStoragePermission() {
        Log.d("vision_tag", "user fragment check permission");
        if (!AppUtil.isActivityAlive(getActivity())) {
            return;
        }
        int hasWritePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            startPlayOrDownload();
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

        }
    }

    /**
     * Acts on the playing item. A non-empty cached preload file is used straight away; otherwise
     * the watermarked URL is downloaded and the flow resumes in getDownloadMessage on
     * DOWNLOAD_FINISH.
     */
    public final void startPlayOrDownload() {
        if (getCurrentFeed() != null) {
            FeedVideo feedVideo = getCurrentFeed();
            if (feedVideo == null) {
                return;
            }
            String path = VideoPreloader.findCachedFile(feedVideo.id);
            if (!TextUtils.isEmpty(path) && FileUtils.getFileSize(path) > 0) {
                playOrSave(path, feedVideo.id);
            } else {
                DownloadService.start(getContext(), feedVideo.watermarkUrl, feedVideo.id, 2);
                AppUtil.logFirebaseEvent("feed_download_start", (Bundle) null);
            }
        }
    }

    /**
     * Returns null before the first page plays (playPosition -1) or when playPosition is past the
     * end of feedList.
     */
    public final FeedVideo getCurrentFeed() {
        // 如果该position上存在数据
        if (playPosition >= 0 && feedList != null && feedList.size() > playPosition) {
            return feedList.get(playPosition);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs "cancel" only for RESULT_CANCELED; any other result code counts as "success".
        if (requestCode == 2019) {
            Bundle params = new Bundle();
            String result = "success";
            if (resultCode == Activity.RESULT_CANCELED) {
                result = "cancel";
            }
            params.putString("param_share_result", result);
            params.putString("param_share_type", "param_share_feed");
            if (getCurrentFeed() != null) {
                params.putString("feed_id", getCurrentFeed().id);
            }
            AppUtil.logAnalyticsEvent("event_share_whatsapp_direct", params);
            Log.d("vision_tag", "feed fragment result = requst = " + requestCode + " result = " + resultCode + " result str = " + result);
        }
    }


    // set when the download service reports that the video download started
    public long downloadStartTime = -1;

    /**
     * Sticky, so the latest DownloadMessage is delivered again when this fragment registers; it
     * runs on the main thread because it touches views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDownloadMessage(DownloadMessage messageEvent) {
        Log.d("vision_tag", "new feed receive msg, id = " + messageEvent.message + " now id = ");
        // Messages that arrive before any page has played (playPosition -1) are ignored.
        if (feedList == null || playPosition < 0 || feedList.size() <= playPosition) {
            return;
        }
        FeedVideo feedVideo = feedList.get(playPosition);
        if (feedVideo == null) {
            return;
        }
        String feedId = feedVideo.id;
        // Messages for any feed other than the playing one are dropped, so moving to another page
        // mid-download stops its progress from showing.
        if (feedId == null || !feedId.equals(messageEvent.message)) {
            return;
        }
        if (DownloadMessage.DOWNLOAD_START.equals(messageEvent.messageId)) {
            // While downloading, playback is paused and the progress overlay replaces it.
            updateLoadingState(false);
            progressLayout.setVisibility(View.VISIBLE);
            downloadProgressBar.reset();
            downloadStartTime = System.currentTimeMillis();
            Log.d("vision_tag", "feed download start = ");
            if (Constants.screenHeight == 1) {
                FeedRequestManager.getInstance().logEvent("feed_down_start", feedVideo.id);
            }
        } else if (DownloadMessage.DOWNLOAD_PROGRESS.equals(messageEvent.messageId)) {
            downloadProgressBar.setProgress(messageEvent.progress);
            Log.d("vision_tag", "feed download progress = " + messageEvent.progress);
        } else if (DownloadMessage.DOWNLOAD_FINISH.equals(messageEvent.messageId)) {
            updateLoadingState(true);
            downloadProgressBar.reset();
            progressLayout.setVisibility(View.GONE);
            if (messageEvent.bundle != null && messageEvent.bundle.getString("file_path") != null) {
                // The finished file goes through playOrSave, which shares or saves it according to
                // shareKind.
                playOrSave(messageEvent.bundle.getString("file_path"), feedVideo.id);
                Log.d("vision_tag", "feed download finish = ");
            }
            VideoPreloader.trimCache();
            reportDownloadResult(true);
            downloadStartTime = -1;
            if (Constants.density == 1) {
                FeedRequestManager.getInstance().logEvent("feed_down_over", feedVideo.id);
            }
        } else if (DownloadMessage.DOWNLOAD_FAIL.equals(messageEvent.messageId)) {
            updateLoadingState(true);
            downloadProgressBar.reset();
            progressLayout.setVisibility(View.GONE);
            reportDownloadResult(false);
            downloadStartTime = -1;
            Log.d("vision_tag", "feed download fail = ");
        }
    }

    /**
     * Duration is measured from DOWNLOAD_START to now; e.g. start at 10 000 ms and finish at 13
     * 500 ms logs feed_down_duration 3500.
     */
    public final void reportDownloadResult(boolean success) {
        // report only if from service signal
        if (downloadStartTime > 0) {
            Bundle params = buildFeedBundle(playPosition);
            FeedVideo currentVideo = getCurrentFeed();
            if (params == null || currentVideo == null) {
                return;
            }
            long duration = System.currentTimeMillis() - downloadStartTime;
            params.putLong("feed_down_duration", duration);
            params.putString("feed_ratio", currentVideo.ratio);
            AppUtil.logAnalyticsEvent(success ? "feed_download_success" : "feed_download_fail", params);
        }
    }

    /**
     * Scans the visible range and returns the first position whose holder exists; returns 0 when
     * the layout manager is not linear or the first holder is missing.
     */
    public static int getFirstVisiblePosition(FeedFragment feedFragment) {
        RecyclerView.LayoutManager layoutManager = feedFragment.feedRecyclerView.getLayoutManager();
        int firstVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int visibleItemCount = manager.findFirstVisibleItemPosition();//获取第一个可见view的位置
            int lastItemPosition = manager.findLastVisibleItemPosition();
            for (int i = visibleItemCount; i <= lastItemPosition; i++) {
                feedFragment.feedRecyclerView.findViewHolderForAdapterPosition(i);
                RecyclerView.ViewHolder holder = feedFragment.feedRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder == null || holder.itemView == null) {
                    break;
                }
                Rect rect = new Rect();
                holder.itemView.getGlobalVisibleRect(rect);
                if (rect.top < Integer.MAX_VALUE) {
                    firstVisibleItemPosition = i;
                    break;
                }
            }
        }
        return firstVisibleItemPosition;
    }

    public static void handleFirstFrame(FeedFragment fragment) {
        fragment.onFirstFrameRendered();
    }

    public static RecyclerView getFeedRecyclerView(FeedFragment fragment) {
        return fragment.feedRecyclerView;
    }

    public static int getPlayPosition(FeedFragment fragment) {
        return fragment.playPosition;
    }

    public static FeedVideo getCurrentItem(FeedFragment feedFragment) {
        return feedFragment.getCurrentFeed();
    }


    /**
     * carton_time is wall time between the previous start and this first frame minus watched time;
     * e.g. 12 000 ms elapsed with 10 000 ms watched reports "2.0" seconds.
     */
    public void reportPlayEnd() {
        Log.d("vision_tag", "feed-AnalyticsListener======" + "analyticChangeVideo" + stallCount);
        Bundle params = new Bundle();
        long carton_time = ((firstOverPlayTime - firstStartPlayTime));
        String carton_time2 = String.valueOf(0.2 * stallCount);
        Log.d("vision_tag", "AnalyticsListener======" + "feedId" + "=" + "=" + "videoFirstOverPlayTime" + firstOverPlayTime + "==" + "videoFirstStartPlayTime" + firstStartPlayTime);
        long play_duration;
        if (!buffering) {
            play_duration = currentPosition;
        } else {
            // When buffering is set, completed loops are added: position 3000 ms of a 10 000 ms
            // video with playCount 2 gives 23 000 ms.
            play_duration = currentPosition + (duration * playCount);
        }
        carton_time = carton_time - play_duration;

        String playDuration = formatSeconds(play_duration);
        String cartonDuration = formatSeconds(carton_time);
        params.putString("play_duration", playDuration);
        params.putString("carton_time", cartonDuration);
        params.putString("carton_time2", carton_time2);
        params.putString("play_count", String.valueOf(playCount));
        if (playPosition >= 0) {
            params.putString("feed_id", feedList.get(playPosition).id);
        }
        AppUtil.logAnalyticsEvent("feed_video_play_end", params);

        // The stall counter starts again from zero for the next video.
        stallCount = 0;
    }

    /**
     * Logs a play event for the playing item, with its isPlaying flag sent as is_push.
     */
    public void reportVideoPlay() {
        Log.d("vision_tag", "feed-AnalyticsListener======" + "analyticPlayVideo");
        if (playPosition >= 0 && feedList != null && playPosition < feedList.size()) {
            Bundle params = new Bundle();
            params.putString("feed_id", feedList.get(playPosition).id);
            params.putBoolean("is_push", feedList.get(playPosition).isPlaying);
            AppUtil.logAnalyticsEvent("feed_video_play", params);
        }
    }

    /**
     * Converts milliseconds to seconds as text: 1500 becomes "1.5".
     */
    public String formatSeconds(long num) {
        return "" + num / 1000.0;
    }

    public void reportPlayWhichVideo(int cur, int next) {
        Log.d("vision_tag", "feed-AnalyticsListener======" + "analyticPlayWhichVideo");
        Bundle params = new Bundle();
        // Moving to a lower index counts as previous, e.g. cur 4 to next 3; equal or higher counts
        // as next.
        String event = cur > next ? "feed_video_previous" : "feed_video_next";
        // A bad index leaves the ids out, but the direction event is still logged.
        try {
            String curId = feedList.get(cur).id;
            String nextId = feedList.get(next).id;
            params.putString("old_feed_id", curId);
            params.putString("new_feed_id", nextId);
        } catch (Exception e) {

        }
        AppUtil.logAnalyticsEvent(event, params);

    }

    public static Bundle getFeedBundle(FeedFragment fragment, int pos) {
        return fragment.buildFeedBundle(pos);
    }

    public static void hideProgressOf(FeedFragment fragment) {
        fragment.progressLayout.setVisibility(View.GONE);
        fragment.downloadProgressBar.reset();
    }

    public static ProgressBar_dark getDownloadProgressBar(FeedFragment fragment) {
        return fragment.downloadProgressBar;
    }

    public static View getProgressLayout(FeedFragment fragment) {
        return fragment.progressLayout;
    }

    public static boolean isBuffering(FeedFragment fragment) {
        return fragment.buffering;
    }

    /**
     * Stores the flag and returns it unchanged so the caller can use it in an expression.
     */
    public static boolean setBuffering(FeedFragment fragment, boolean passThrough) {
        fragment.buffering = passThrough;
        return passThrough;
    }

    /**
     * Returns its boolean argument unchanged; the fragment is not read.
     */
    public static boolean passThrough(FeedFragment fragment, boolean show) {
        return show;
    }

    public static int getPreloadIndex(FeedFragment fragment) {
        return fragment.preloadIndex;
    }

    public static ProgressBar getLoadingVideo(FeedFragment fragment) {
        return fragment.loadingVideo;
    }

    public static SimpleExoPlayer getPlayer(FeedFragment fragment) {
        return fragment.player;
    }

    /**
     * Post-increment: returns the count before it is raised.
     */
    public static int incrementPlayCount(FeedFragment fragment) {
        return fragment.playCount++;
    }

    /**
     * Sets the bar's max to the player's duration in milliseconds, matching the units
     * updateProgress writes.
     */
    public static void resetPlayProgress(FeedFragment fragment) {
        fragment.playProgress.setVisibility(View.VISIBLE);
        fragment.playProgress.setMax((int) fragment.player.getDuration());
        fragment.playProgress.setProgress(0);
    }

    public static boolean getAutoPlay(FeedFragment fragment) {
        return fragment.autoPlay;
    }

    /**
     * Meets both the cached-file path and the download-finish path. An empty or missing file ends
     * here, and shareKind decides whether the file is shared directly, sent through the dialog or
     * copied out.
     */
    public final void playOrSave(String path, String feedId) {
        // Restarts the pulse animation on the current item's share icon.
        cancelDownloadOrPreload();
        if (TextUtils.isEmpty(path) || FileUtils.getFileSize(path) <= 0) {
            return;
        }
        switch (shareKind) {
            case 1:
                AppUtil.shareToApp(getActivity(),
                        Uri.fromFile(new File(path)),
                        9,
                        "video/*",
                        buildFeedBundle(playPosition));
                break;
            case 2:
                // Relies on shareDialog having been created by showShareDialog.
                shareDialog.videoPath = path;
                shareDialog.shareTo(getActivity(), shareType);
                break;
            case 3:
                String dstFile = cachedVideoPath(feedId);
                // Copies into the camera folder and asks the media scanner to index the copy so
                // gallery apps list it; the toast shows only when the copy succeeded.
                boolean ok = FileUtils.copyFile(path, dstFile);
                if (ok) {
                    AppUtil.showToastWithGravityAndOffset(R.string.feed_video_save_tips, Toast.LENGTH_SHORT, Gravity.TOP, 50);
                    AppUtil.scanMediaFile(getContext(), dstFile, "video/*");
                }
                break;
            // shareKind -1, set before any share or save action, does nothing.
            default:
                break;
        }

    }

    /**
     * Only starts the pulse animation on the current holder's share icon; nothing happens when no
     * item has been attached yet.
     */
    private void cancelDownloadOrPreload() {
        if (currentHolder != null) {
            AppUtil.startPulseAnimation(currentHolder.shareImage);
        }
    }
}
