/*
 * Runs a full-screen, vertically paged video feed: a RecyclerView snaps one item at a time, and a
 * single static ExoPlayer has its one PlayerView moved into whichever item is current. Feed lists
 * come from FeedRequestManager. Page changes reach playPageAt, which reparents the PlayerView and
 * calls onPageSelected to prepare a proxied URL and preload the next items; onRenderedFirstFrame
 * closes the previous play's statistics and opens the next. Download, save and share taps set
 * shareType and go through checkStoragePermission to startDownload; EventBus DownloadMessage
 * events then drive the progress UI and end in handleDownloadedFile, which reads shareType again.
 * The static accessors let the listener and task classes of this package read and write the
 * fragment's state; EventBus is registered in onCreate, while the player and the feedDataReady
 * flag are only set at the end of onViewCreated.
 */
package app.feed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtil;

import app.vision.listeners.BaseFragment;
import app.net.AppPrefs;
import app.vision.core.util.EditSession;
import app.net.FileUtils;
import app.net.ScreenUtils;
import app.net.StatusBarUtils;
import app.model.Comment;
import app.model.Constants;
import app.ads.AdManager;
import app.comment.load.NoOpHttpCallback;
import feed.ad.FeedAdapter;
import app.feed2.FeedRequestManager;
import app.feed2.VideoPreloader;
import app.feed.model.FeedChannel;
import app.feed.model.FeedVideo;
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import app.feed.share.ShareFragment;
import com.ev.vision.message.DownloadMessage;
import app.user.model.UserInfo;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.danikula.videocache.HttpProxyCacheServer;
import com.bumptech.glide.Glide;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.VisionApplication;
import com.ev.vision.comment.CommentListView;
import com.ev.vision.comment.widget.CommentInputView;
import com.ev.vision.download.DownloadService;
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

public class FeedFragment2 extends BaseFragment implements View.OnClickListener, FeedAdapter.FeedActionListener, ShareFragment.ShareListener, ProgressBar_dark.OnCloseClickListener, CommentInputView.InputCallback {
    /**
     * Static, so every instance shares one player; it is created in onViewCreated and released and
     * nulled in onDestroy, which is why most methods null-check it before use.
     */
    public static SimpleExoPlayer player;
    /**
     * Counts 200 ms progress ticks in updatePlayTime where the position did not move;
     * reportChangeVideo converts it to seconds by multiplying by 0.2 and then sets it back to
     * zero.
     */
    public static int stallCount;
    /**
     * Wall-clock millis at which the current play's first frame rendered; a value of 0 means no
     * play has started yet, and onRenderedFirstFrame then skips the end-of-play report.
     */
    public long videoFirstStartTime;
    /**
     * Wall-clock millis of the next first frame, which ends the previous play; minus
     * videoFirstStartTime it gives the total elapsed time for that play.
     */
    public long videoFirstOverTime;
    /**
     * Set to 1 at each first frame and raised through incrementPlayCount; when isRepeated is true,
     * reportChangeVideo multiplies it by duration to count looped time.
     */
    public int playCount;
    public boolean isRepeated;
    public View videoPreviewTopView;
    public MainActivity mainActivity;
    /**
     * When true and the fragment becomes user-visible, setUserVisibleHint runs
     * onRenderedFirstFrame itself and clears the flag.
     */
    public boolean needsFrameReport;
    public ShareFragment shareFragment;
    public ProgressBar playProgress;
    public ProgressBar loadingProgress;
    public View slideGuideLayout;
    public ImageView slideGuideImage;
    public List<FeedChannel> channels;
    public View channelLayout;
    public LinearLayout channelsLayout;
    public HorizontalScrollView channelScroll;
    public int screenWidth;
    /**
     * Stays false until onViewCreated finishes building the player; insertFeedData before that
     * only parks its argument in pendingFeed.
     */
    public boolean feedDataReady;
    /**
     * Player volume read right after the player is created; it is restored by stopPlayback,
     * playPageAt and onVoiceSent after onAmplitude mutes the player to 0.
     */
    public float savedVolume;
    /**
     * Holder of the item that currently hosts playerView, assigned in playPageAt; it stays null
     * until an item has been laid out and selected.
     */
    public FeedAdapter.FeedViewHolder currentViewHolder;
    public RecyclerView feedRecyclerView;
    public FeedAdapter feedAdapter;
    public GravitySnapHelper pagerSnapHelper;
    public RefreshLayout refreshLayout;
    public PlayerView playerView;
    public HttpProxyCacheServer proxyCache;
    /**
     * Position last prepared by onPageSelected, compared with the next position to tell a forward
     * move (which preloads) from a backward one.
     */
    public int currentPagePosition;
    public View progressContainer;
    public ProgressBar_dark downloadProgressBar;
    public View errorLayout;
    public View errorRefresh;
    public View commentTimeRemainLayout;
    public TextView commentTimeRemainText;
    public CommentInputView commentInput;
    public Handler handler;
    /**
     * While true, requestInOutFeed sends nothing; insertFeedData or setNeedsRefresh clear it, and
     * the refresh and channel switch paths set it again.
     */
    public boolean needsRefresh = true;
    public boolean channelSwitching = false;
    public boolean loadingFeeds = false;
    /**
     * Adapter position of the item the player belongs to; -1 means none, which getCurrentFeedItem
     * turns into null.
     */
    public int playingIndex = -1;
    public List<FeedVideo> feedList = new ArrayList<>();
    /**
     * Current player position in ms, refreshed by updatePlayTime and read by reportChangeVideo as
     * the watched part of the last loop.
     */
    public long playedPosition = 0L;
    public long duration = 0L;
    /**
     * A single Runnable instance, so removeCallbacks(progressUpdater) can cancel the exact repost
     * chain started by setPlaybackActive and updatePlayTime.
     */
    public final Runnable progressUpdater = this::updatePlayTime;
    public boolean userVisible = false;
    /**
     * Share target passed to ShareFragment.shareTo when a download finishes with shareType 2;
     * onChannelSelected replaces it.
     */
    public String shareKind = "cancel";
    /**
     * Index of the highlighted channel tab, matching both a position in channels and a child index
     * in channelsLayout; -1 before any selection.
     */
    public int selectedChannel = -1;
    /**
     * Last feed handed to insertFeedData before the view was ready; onViewCreated inserts it once
     * feedDataReady is true, and only the latest one is kept.
     */
    public FeedVideo pendingFeed = null;
    public boolean firstShowPlayed = false;
    public RecyclerView.OnScrollListener scrollListener = new FeedScrollListener(this);
    /**
     * Message 111 is sent 3000 ms after the fragment becomes visible, and every tap handler
     * removes it first so a pending one does not fire after user input.
     */
    public Handler hideHandler = new FeedHandler(this);
    /**
     * Chooses what handleDownloadedFile does with a finished file: 1 is set by onShareWhatsApp and
     * goes to AppUtil.shareToApp, 2 is set by onShare or onChannelSelected and goes through
     * shareFragment, 3 is set by onDownload and copies to getSavePath; -1 means none chosen.
     */
    public int shareType = -1;
    /**
     * Millis when the current download began; -1 marks no download in flight, and
     * reportDownloadResult logs nothing while it is not positive.
     */
    public long downloadStartTime = -1L;
    /**
     * playingIndex captured at the first frame, so reportChangeVideo names the feed that was
     * actually played even after playingIndex has moved on.
     */
    private int reportedIndex = -1;
    /**
     * Kept so setupRecyclerView can remove the previous global layout listener before adding a new
     * one; otherwise each rebuild would stack another listener.
     */
    private FeedLayoutListener layoutListener;

    /**
     * The bar's max is the player's duration in ms cast to int, the same unit updatePlayTime
     * writes as progress; the static player must be non-null when this runs.
     */
    public static void showPlayProgress(FeedFragment2 fragment) {
        fragment.playProgress.setVisibility(View.VISIBLE);
        fragment.playProgress.setMax((int) player.getDuration());
        fragment.playProgress.setProgress(0);
    }

    public static ProgressBar getLoadingProgress(FeedFragment2 fragment) {
        return fragment.loadingProgress;
    }

    public static void notifyRenderedFirstFrame(FeedFragment2 fragment) {
        fragment.onRenderedFirstFrame();
    }

    public static int getPlayingIndex(FeedFragment2 fragment) {
        return fragment.playingIndex;
    }

    public static boolean isRepeated(FeedFragment2 fragment) {
        return fragment.isRepeated;
    }

    /**
     * Post-increment: the caller gets the count before it was raised, e.g. 1 is returned and
     * playCount becomes 2.
     */
    public static int incrementPlayCount(FeedFragment2 fragment) {
        return fragment.playCount++;
    }

    public static FeedVideo currentFeedOf(FeedFragment2 fragment) {
        return fragment.getCurrentFeedItem();
    }

    public static View getChannelLayout(FeedFragment2 fragment) {
        return fragment.channelLayout;
    }

    public static boolean isLoadingFeeds(FeedFragment2 fragment) {
        return fragment.loadingFeeds;
    }

    public static View getErrorLayout(FeedFragment2 fragment) {
        return fragment.errorLayout;
    }

    public static FeedAdapter getFeedAdapter(FeedFragment2 fragment) {
        return fragment.feedAdapter;
    }

    public static void resetRecyclerView(FeedFragment2 fragment) {
        fragment.setupRecyclerView();
    }

    public static RefreshLayout getRefreshLayout(FeedFragment2 fragment) {
        return fragment.refreshLayout;
    }

    public static View getProgressContainer(FeedFragment2 fragment) {
        return fragment.progressContainer;
    }

    public static ProgressBar_dark getDownloadProgressBar(FeedFragment2 fragment) {
        return fragment.downloadProgressBar;
    }

    public static MainActivity getMainActivity(FeedFragment2 fragment) {
        return fragment.mainActivity;
    }

    public static int getCurrentPagePosition(FeedFragment2 fragment) {
        return fragment.currentPagePosition;
    }

    public static boolean isRefreshNeeded(FeedFragment2 fragment) {
        return fragment.needsRefresh;
    }

    public static HorizontalScrollView getChannelScroll(FeedFragment2 fragment) {
        return fragment.channelScroll;
    }

    public static int getSelectedChannel(FeedFragment2 fragment) {
        return fragment.selectedChannel;
    }

    /**
     * The guide shows only while the "slide_guide" preference is false; the flag is written right
     * after showing, so later calls do nothing.
     */
    public static void showSlideGuide(FeedFragment2 fragment) {
        if (fragment.getContext() != null && !AppPrefs.getInstance(fragment.getContext()).prefs.getBoolean("slide_guide", false)) {
            fragment.slideGuideLayout.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(Integer.valueOf(R.drawable.slide_guide_webp)).into(fragment.slideGuideImage);
            SharedPreferences.Editor editor = AppPrefs.getInstance(fragment.getContext()).prefs.edit();
            editor.putBoolean("slide_guide", true);
            editor.apply();
        }
    }

    public static boolean isUserVisible(FeedFragment2 fragment) {
        return fragment.userVisible;
    }

    public void reportVideoSwitch(int oldIndex, int newIndex) {
        Log.d("vision_tag", "feed-AnalyticsListener======analyticPlayWhichVideo");
        Bundle bundle = new Bundle();
        // Direction comes only from comparing indices: moving from 3 to 2 logs
        // "feed_video_previous", from 2 to 3 or between equal indices "feed_video_next".
        String eventName = oldIndex > newIndex ? "feed_video_previous" : "feed_video_next";
        // If either index is outside feedList the exception is swallowed, and the event is still
        // logged with whichever ids were added before it.
        try {
            bundle.putString("old_feed_id", this.feedList.get(oldIndex).id);
            bundle.putString("new_feed_id", this.feedList.get(newIndex).id);
        } catch (Exception e) {
        }
        AppUtil.logAnalyticsEvent(eventName, bundle);
    }

    @Override
    public boolean canRecord() {
        Log.d("vision_tag", "feed fragment  audio check permission");
        // With no live activity there is nothing to check against, so recording is refused
        // outright.
        if (!AppUtil.isActivityAlive(this.getActivity())) {
            return false;
        }
        // 0 is PackageManager.PERMISSION_GRANTED.
        boolean hasPermission = ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.RECORD_AUDIO") == 0;
        if (hasPermission) {
            return true;
        }
        // Returning false after the request means the caller must not start recording now; the
        // user has to try again once permission has been granted.
        this.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 2006);
        return false;
    }

    public void requestInOutFeed(String str) {
        if (this.needsRefresh) return;
        Log.d("vision_tag", "requestInOutFeed = " + str);
        Map<String, String> params = new HashMap<>();
        // The caller's string, "feed_in" or "feed_out" from setUserVisibleHint, is sent as the
        // single "n" parameter.
        params.put("n", str);
        FeedRequestManager.getInstance().postEvent(params);
    }

    /**
     * Sticky and on the main thread: a message posted before registration is delivered when
     * onCreate registers, and all view changes below happen on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDownloadMessage(DownloadMessage message) {
        Log.d("vision_tag", "new feed receive msg, id = " + message.message + " now id = ");
        // Only messages whose message field equals the id of the item at playingIndex are handled;
        // events for any other feed are ignored.
        if (this.feedList == null || this.feedList.size() <= playingIndex) return;
        FeedVideo currentFeed = this.feedList.get(playingIndex);
        if (currentFeed == null) return;
        String feedId = currentFeed.id;
        if (feedId == null || !feedId.equals(message.message)) return;

        String msgId = message.messageId;
        if (DownloadMessage.DOWNLOAD_START.equals(msgId)) {
            // While downloading, playback pauses, the progress overlay shows and the main
            // ViewPager is locked so the user cannot leave the item.
            this.setPlaybackActive(false);
            this.progressContainer.setVisibility(View.VISIBLE);
            this.mainActivity.getViewPager().setCanScroll(false);
            this.downloadProgressBar.reset();
            this.downloadStartTime = System.currentTimeMillis();
            Log.d("vision_tag", "feed download start = ");
            if (Constants.screenHeight == 1) {
                FeedRequestManager.getInstance().logEvent("feed_down_start", currentFeed.id);
            }
        } else if (DownloadMessage.DOWNLOAD_PROGRESS.equals(msgId)) {
            this.downloadProgressBar.setProgress(message.progress);
            Log.d("vision_tag", "feed download progress = " + message.progress);
        } else if (DownloadMessage.DOWNLOAD_FINISH.equals(msgId)) {
            this.setPlaybackActive(true);
            this.downloadProgressBar.reset();
            this.progressContainer.setVisibility(View.GONE);
            this.mainActivity.getViewPager().setCanScroll(true);
            // The file is only handled when the message bundle carries a "file_path"; either way
            // playback and paging are restored above.
            if (message.bundle != null && message.bundle.getString("file_path") != null) {
                this.handleDownloadedFile(message.bundle.getString("file_path"), currentFeed.id);
                Log.d("vision_tag", "feed download finish = ");
            }
            VideoPreloader.trimCache();
            // Must run before downloadStartTime is reset to -1, because reportDownloadResult logs
            // nothing when the start time is not positive.
            this.reportDownloadResult(true);
            this.downloadStartTime = -1L;
            if (Constants.density == 1) {
                FeedRequestManager.getInstance().logEvent("feed_down_over", currentFeed.id);
            }
        } else if (DownloadMessage.DOWNLOAD_FAIL.equals(msgId)) {
            // A failure restores playback, the overlay and paging just like a finish, but logs a
            // failed result and hands no file on.
            this.setPlaybackActive(true);
            this.downloadProgressBar.reset();
            this.progressContainer.setVisibility(View.GONE);
            this.mainActivity.getViewPager().setCanScroll(true);
            this.reportDownloadResult(false);
            this.downloadStartTime = -1L;
            Log.d("vision_tag", "feed download fail = ");
        }
    }

    public void reportPlayVideo() {
        Log.d("vision_tag", "feed-AnalyticsListener======analyticPlayVideo");
        if (this.playingIndex >= 0 && this.feedList != null && this.playingIndex < this.feedList.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("feed_id", this.feedList.get(this.playingIndex).id);
            // isPlaying is set to true by insertFeedData, so this records whether the feed was
            // injected into the list rather than delivered by a normal load.
            bundle.putBoolean("is_push", this.feedList.get(this.playingIndex).isPlaying);
            AppUtil.logAnalyticsEvent("feed_video_play", bundle);
        }
    }

    public final void checkStoragePermission() {
        Log.d("vision_tag", "user fragment check permission");
        if (!AppUtil.isActivityAlive(this.getActivity())) return;
        int result = ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
        // With permission already held, the download starts at once; otherwise request code 2005
        // leads to onRequestPermissionsResult, which starts it if granted.
        if (result == 0) {
            this.startDownload();
        } else {
            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2005);
        }
        // The rationale check runs after either branch, so "event_permission_no" is logged
        // whenever the system reports no rationale to show, including when permission is already
        // held.
        if (AppUtil.isMarshmallowOrLater()) {
            boolean storagePermission = ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE");
            if (!storagePermission) {
                AppUtil.logFirebaseEvent("event_permission_no", (Bundle) null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 2019 is handled; resultCode 0 is Activity.RESULT_CANCELED, and any other
        // code counts as success.
        if (requestCode == 2019) {
            Bundle bundle = new Bundle();
            String result = resultCode == 0 ? "cancel" : "success";
            bundle.putString("param_share_result", result);
            bundle.putString("param_share_type", "param_share_feed");
            if (this.getCurrentFeedItem() != null) {
                bundle.putString("feed_id", this.getCurrentFeedItem().id);
            }
            AppUtil.logAnalyticsEvent("event_share_whatsapp_direct", bundle);
            Log.d("vision_tag", "feed fragment result = requst = " + requestCode + " result = " + resultCode + " result str = " + result);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click cancels a pending message 111 on hideHandler.
        this.hideHandler.removeMessages(111);
        int id = v.getId();
        if (id == R.id.error_refresh) {
            // needsRefresh is raised before loading; the load itself is skipped while loadingFeeds
            // is true so a second request is not started during one in flight.
            this.needsRefresh = true;
            this.refreshLayout.autoRefresh();
            if (!this.loadingFeeds) {
                // The group id preference is reset to 0 before each fresh list load, as
                // switchChannel and onViewCreated also do.
                SharedPreferences.Editor editor = AppPrefs.getInstance(this.getContext()).prefs.edit();
                editor.putInt("feed_group_id", 0);
                editor.apply();
                this.loadFeeds();
            }
        } else if (id == R.id.feed_right_back) {
            // The feed-transfer report runs only when mainActivity is set, but the HOME_TAB intent
            // is started in every case.
            if (this.mainActivity != null) this.mainActivity.reportFeedTransfer(false, true);
            Intent intent = new Intent(this.getContext(), MainActivity.class);
            intent.putExtra("which_tab", MainActivity.HOME_TAB);
            this.getContext().startActivity(intent);
        } else if (id == R.id.slide_guide_layout) {
            this.slideGuideLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so registration is guarded for a
        // re-created fragment.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must be a MainActivity; any other host fails this cast.
        this.mainActivity = (MainActivity) this.getActivity();
        return LayoutInflater.from(this.getContext()).inflate(R.layout.feed_fragment_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // The static player is stopped, released and nulled here, so other code sees null rather
        // than a released player.
        if (player != null) {
            player.stop(false);
            player.release();
            player = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing only clears playWhenReady, so the prepared media and position are kept for
        // onResume.
        if (player != null) player.setPlayWhenReady(false);
        if (this.hideHandler != null) this.hideHandler.removeMessages(111);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2005) {
            boolean granted = true;
            // Every entry must be 0 (granted); an empty grantResults array leaves granted true.
            for (int result : grantResults) {
                granted = granted && result == 0;
            }
            if (granted) this.startDownload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes playback only if the fragment is currently user-visible, so a hidden tab stays
        // paused after resume.
        this.setPlaybackActive(this.userVisible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The HttpProxyCacheServer that onPageSelected uses to turn video URLs into locally cached
        // proxy URLs.
        this.proxyCache = VisionApplication.getImageLoader(this.getContext());
        this.handler = new Handler();
        this.slideGuideLayout = view.findViewById(R.id.slide_guide_layout);
        this.slideGuideImage = view.findViewById(R.id.slide_guide);
        this.feedRecyclerView = view.findViewById(R.id.feed_recyclerview);
        this.refreshLayout = view.findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is enabled; load-more at the bottom is turned off.
        this.refreshLayout.setEnableLoadMore(false);
        this.refreshLayout.setEnableAutoLoadMore(false);
        ((MaterialHeader) this.refreshLayout.getRefreshHeader()).setColorSchemeColors(Color.BLACK);
        this.refreshLayout.setEnableRefresh(true);
        this.refreshLayout.setEnableOverScrollDrag(true);
        this.refreshLayout.setOnRefreshListener(new FeedPageListener(this));
        this.feedRecyclerView.addOnScrollListener(this.scrollListener);

        this.videoPreviewTopView = view.findViewById(R.id.video_preview_top_view);
        this.playProgress = view.findViewById(R.id.play_video_progress);
        this.progressContainer = view.findViewById(R.id.feed_fragment_progress_fl);
        this.loadingProgress = view.findViewById(R.id.loading_video);
        this.errorLayout = view.findViewById(R.id.error_layout);
        this.errorRefresh = view.findViewById(R.id.error_refresh);
        this.progressContainer.setOnClickListener(this);
        this.downloadProgressBar = view.findViewById(R.id.feed_fragment_progress_bar);
        this.channelLayout = view.findViewById(R.id.channel_layout);
        this.channelsLayout = view.findViewById(R.id.channels_layout);
        this.channelScroll = view.findViewById(R.id.channel_scroll);
        this.channelScroll.setSmoothScrollingEnabled(true);
        this.downloadProgressBar.setOnCloseClickListener(this);
        this.errorRefresh.setOnClickListener(this);
        this.slideGuideLayout.setOnClickListener(this);
        this.commentTimeRemainLayout = view.findViewById(R.id.comment_time_remain_fl);
        this.commentTimeRemainText = view.findViewById(R.id.comment_time_remain_tv);
        this.commentInput = view.findViewById(R.id.feed_fragment_input_view);
        this.commentInput.setInputCallback(this);
        this.errorLayout.setVisibility(View.GONE);

        // The spacer view is sized to the status bar height so content starts below it.
        if (StatusBarUtils.supportsLightStatusBar()) {
            ViewGroup.LayoutParams lp = this.videoPreviewTopView.getLayoutParams();
            lp.height = StatusBarUtils.getStatusBarHeight(this.getContext());
            this.videoPreviewTopView.setLayoutParams(lp);
        }
        View backBtn = view.findViewById(R.id.feed_right_back);
        View channelLayout = view.findViewById(R.id.channel_layout);
        FrameLayout.LayoutParams backBtnParams = (FrameLayout.LayoutParams) backBtn.getLayoutParams();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this.getContext());
        // The back button and channel bar get top margins of the status bar height plus 0 dp and
        // 10 dp respectively, keeping them below the status bar.
        backBtnParams.topMargin = statusBarHeight + ScreenUtils.dpToPx(0);
        backBtn.setLayoutParams(backBtnParams);
        FrameLayout.LayoutParams channelParams = (FrameLayout.LayoutParams) channelLayout.getLayoutParams();
        int statusBarHeight2 = StatusBarUtils.getStatusBarHeight(this.getContext());
        channelParams.topMargin = statusBarHeight2 + ScreenUtils.dpToPx(10);
        channelLayout.setLayoutParams(channelParams);
        backBtn.setOnClickListener(this);

        this.feedAdapter = new FeedAdapter(this.getContext(), this.feedList, true);
        this.setupRecyclerView();
        // TouchInterceptor sees every touch on the list before the items do.
        this.feedRecyclerView.addOnItemTouchListener(new TouchInterceptor(this));

        // The group id is reset and the first list load starts before the player exists;
        // onPageSelected null-checks the player, so an early page change only skips playback.
        SharedPreferences.Editor editor = AppPrefs.getInstance(this.getContext()).prefs.edit();
        editor.putInt("feed_group_id", 0);
        editor.apply();
        this.loadFeeds();

        // The PlayerView is detached from its inflated wrapper so it has no parent and playPageAt
        // can add it to any item's playerLayout; this one view is moved between items.
        View playerView = LayoutInflater.from(this.getContext()).inflate(R.layout.player_view_layout, null);
        FrameLayout playerWrapper = playerView.findViewById(R.id.root_view);
        PlayerView videoPlayer = playerView.findViewById(R.id.player_view);
        playerWrapper.removeView(videoPlayer);
        videoPlayer.setOnClickListener(new PlayerToggleClickListener(this));
        this.playerView = videoPlayer;
        player = AppUtil.createPlayer(this.getContext());
        // Read once right after creation as the volume to restore whenever the player is un-muted.
        this.savedVolume = player.getVolume();
        player.addListener(new FeedPlayerListener(this));
        FeedLoadListener loadListener = new FeedLoadListener(this);
        player.addVideoListener(loadListener);
        this.screenWidth = 800;
        // The fixed 800 is replaced immediately by the real display width in pixels, which
        // scrollChannelIntoView uses to center tabs.
        this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        // Marking the fragment ready and then inserting a parked feed must come after the adapter
        // and player exist, since insertFeedData may call playPageAt.
        this.feedDataReady = true;
        if (this.pendingFeed != null) this.insertFeedData(this.pendingFeed);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("vision_tag", "feed setUserVisibleHint " + this.needsFrameReport + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // On the first visible show, the current item is started through onPageSelected, because
        // playPageAt only preloaded it while firstShowPlayed was false.
        if (isVisibleToUser && !this.firstShowPlayed) {
            FeedVideo current = this.getCurrentFeedItem();
            if (current != null) {
                this.onPageSelected(current.videoUrl, this.playingIndex);
            }
            if (this.currentViewHolder != null) {
                this.currentViewHolder.setPlayIconHidden(true);
            }
            this.firstShowPlayed = true;
            Log.d("vision_tag", "feed first show play ---");
        } else {
            this.setPlaybackActive(isVisibleToUser);
        }
        // Hiding reports "feed_out" and stops playback; showing schedules message 111 for 3000 ms
        // later and reports "feed_in".
        if (!isVisibleToUser) {
            this.requestInOutFeed("feed_out");
            this.stopPlayback();
        } else {
            this.hideHandler.sendEmptyMessageDelayed(111, 3000L);
            this.requestInOutFeed("feed_in");
        }
        if (this.needsFrameReport && isVisibleToUser) {
            this.onRenderedFirstFrame();
            this.needsFrameReport = false;
        }
    }

    public static boolean setLoadingFeeds(FeedFragment2 fragment, boolean loading) {
        fragment.loadingFeeds = loading;
        return loading;
    }

    public static boolean setNeedsRefresh(FeedFragment2 fragment, boolean needsRefresh) {
        fragment.needsRefresh = needsRefresh;
        return needsRefresh;
    }

    public static boolean setNeedsFrameReport(FeedFragment2 fragment, boolean needsFrameReport) {
        fragment.needsFrameReport = needsFrameReport;
        return needsFrameReport;
    }

    public void switchChannel(int channelIndex) {
        // Re-tapping the current channel does nothing; otherwise channels must be non-null and
        // channelIndex within its range.
        if (channelIndex == this.selectedChannel) return;
        this.channelSwitching = true;
        this.needsRefresh = true;
        // The old tab is un-highlighted before selectedChannel changes, since
        // clearChannelSelection reads the old index.
        this.clearChannelSelection();
        // The tab scroll is delayed 500 ms on a new main-thread Handler via ScrollToPositionTask.
        new Handler().postDelayed(new ScrollToPositionTask(this, channelIndex), 500L);
        SharedPreferences.Editor editor = AppPrefs.getInstance(this.getContext()).prefs.edit();
        editor.putInt("feed_group_id", 0);
        editor.apply();
        this.selectedChannel = channelIndex;
        this.refreshLayout.autoRefresh();
        // A channel switch requests the list with the channel's id, while loadFeeds passes an
        // empty id.
        this.requestFeedList(this.channels.get(channelIndex).channelId);
    }

    public void setupChannels() {
        // One LayoutParams instance is shared by every tab view created below.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Tabs are appended in channel order, so child index i in channelsLayout is channel i;
        // selectChannel, clearChannelSelection and scrollChannelIntoView rely on this, and a
        // second call would append a duplicate row.
        for (int i = 0; i < this.channels.size(); ++i) {
            View channelView = LayoutInflater.from(this.getContext()).inflate(R.layout.feed_channel_item, null);
            TextView titleText = channelView.findViewById(R.id.channel_title);
            View layout = channelView.findViewById(R.id.channel_item_layout);
            layout.setBackgroundResource(R.drawable.feed_channel_unselected_bg);
            titleText.setText(this.channels.get(i).title);
            layout.setOnClickListener(new ChannelClickListener(this, i, layout));
            channelView.setLayoutParams(layoutParams);
            this.channelsLayout.addView(channelView);
        }
    }

    public void reportChangeVideo() {
        Log.d("vision_tag", "feed-AnalyticsListener======analyticChangeVideo" + stallCount);
        Bundle bundle = new Bundle();
        // Worked example: start 10,000, over 40,000 gives totalTime 30,000 ms; with isRepeated,
        // duration 8,000, playCount 3 and playedPosition 2,000, watchTime is 2,000 + 24,000 =
        // 26,000.
        long totalTime = this.videoFirstOverTime - this.videoFirstStartTime;
        Log.d("vision_tag", "AnalyticsListener======feedId==videoFirstOverPlayTime" + this.videoFirstOverTime + "==videoFirstStartPlayTime" + this.videoFirstStartTime);
        long watchTime = 0L;
        if (!this.isRepeated) {
            watchTime = this.playedPosition;
        } else {
            watchTime = this.playedPosition + this.duration * this.playCount;
        }
        // What is left of the elapsed time after watching is counted as stalling: 30,000 − 26,000
        // = 4,000 ms, reported by formatSeconds as "4.0".
        long playTime = totalTime - watchTime;
        bundle.putString("play_duration", this.formatSeconds(watchTime));
        bundle.putString("carton_time", this.formatSeconds(playTime));
        // A second stall measure from tick counting: each stalled 200 ms tick adds 0.2 s, so 10
        // ticks give about 2 seconds.
        bundle.putString("carton_time2", String.valueOf(stallCount * 0.2));
        bundle.putString("play_count", String.valueOf(this.playCount));
        // The feed id is added only if reportedIndex is still within feedList; otherwise the event
        // is logged without it.
        if (this.reportedIndex >= 0 && this.reportedIndex < this.feedList.size()) {
            bundle.putString("feed_id", this.feedList.get(this.reportedIndex).id);
        }
        AppUtil.logAnalyticsEvent("feed_video_play_end", bundle);
        stallCount = 0;
    }

    /**
     * Marks the start of a new play. After reportChangeVideo has used them for the previous play,
     * it resets playCount to 1 and isRepeated to false, and reads the new duration.
     */
    public final void onRenderedFirstFrame() {
        // PlayFeedTask runs 200 ms later on a Handler made on the calling thread's looper.
        new Handler().postDelayed(new PlayFeedTask(this), 200L);
        // This instant ends the previous play, so it must be taken before reportChangeVideo reads
        // it.
        this.videoFirstOverTime = System.currentTimeMillis();
        Log.d("vision_tag", "AnalyticsListener======@@videoFirstOverPlayTime" + this.videoFirstOverTime);
        // Skipped on the very first play, when videoFirstStartTime is still 0 and there is no
        // previous play to close.
        if (this.videoFirstStartTime > 0L) this.reportChangeVideo();
        this.playCount = 1;
        // Requires the static player to be non-null; the new duration feeds the looped-time sum in
        // the next reportChangeVideo.
        this.duration = player.getDuration();
        Log.d("vision_tag", "feed-AnalyticsListener======onRenderedFirstFrame");
        this.isRepeated = false;
        this.reportedIndex = this.playingIndex;
        this.videoFirstStartTime = System.currentTimeMillis();
        Log.d("vision_tag", "AnalyticsListener======@@videoFirstStartPlayTime" + this.videoFirstStartTime);
        this.reportPlayVideo();
    }

    public final void setupRecyclerView() {
        // Called from onViewCreated, from insertFeedData on an empty list and through
        // resetRecyclerView, so it rebuilds the layout manager, snap helper and adapter binding
        // each time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.feedRecyclerView.setLayoutManager(layoutManager);
        if (this.feedRecyclerView != null) {
            // Top gravity makes each fling settle with one item's top edge at the list's top,
            // paging one video at a time.
            this.pagerSnapHelper = new GravitySnapHelper(Gravity.TOP, false);
            this.pagerSnapHelper.attachToRecyclerView(this.feedRecyclerView);
        }
        this.feedRecyclerView.setAdapter(this.feedAdapter);
        this.feedRecyclerView.setHasFixedSize(true);
        // Item animations are off so notifyDataSetChanged after an insert does not animate the
        // item that hosts the player.
        this.feedRecyclerView.setItemAnimator(null);
        this.feedRecyclerView.setItemViewCacheSize(5);
        // The adapter reports like, share, download, play and template taps back to this fragment.
        this.feedAdapter.listener = this;
        if (this.layoutListener != null) {
            this.feedRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
        }
        this.layoutListener = new FeedLayoutListener(this);
        this.feedRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public final FeedVideo getCurrentFeedItem() {
        // Returns null for an index of -1, an index past the end, or an item whose type is not
        // TYPE_NORMAL, such as a template item.
        return this.playingIndex < 0 || this.feedList == null || this.feedList.size() <= this.playingIndex || this.feedList.get(this.playingIndex).type != FeedVideo.TYPE_NORMAL ? null : this.feedList.get(this.playingIndex);
    }

    public boolean isProgressVisible() {
        // 0 is View.VISIBLE; a view not yet created counts as not visible.
        return this.progressContainer != null && this.progressContainer.getVisibility() == 0;
    }

    public final void startDownload() {
        if (this.getCurrentFeedItem() != null) {
            FeedVideo currentFeed = this.getCurrentFeedItem();
            if (currentFeed == null) return;
            String cachedPath = VideoPreloader.findCachedFile(currentFeed.id);
            // A non-empty preloaded copy skips the network, and handleDownloadedFile runs at once
            // on the current thread with shareType as already set.
            if (!TextUtils.isEmpty(cachedPath) && FileUtils.getFileSize(cachedPath) > 0L) {
                this.handleDownloadedFile(cachedPath, currentFeed.id);
                return;
            }
            // Otherwise DownloadService fetches the watermark URL, and progress and completion
            // come back as DownloadMessage events keyed by the feed id.
            DownloadService.start(this.getContext(), currentFeed.watermarkUrl, currentFeed.id, 2);
            AppUtil.logFirebaseEvent("feed_download_start", (Bundle) null);
            AdManager.showInterstitial("YOUR_PLACEMENT_ID");
            AdManager.takeCachedAd("YOUR_PLACEMENT_ID");
        }
    }

    public void loadFeeds() {
        // An empty channel id loads the default list.
        this.requestFeedList("");
    }

    public void clearChannelSelection() {
        // With selectedChannel at -1 or past the tab count, getChildAt returns null and the
        // resulting exception is caught, so the call does nothing.
        try {
            this.channelsLayout.getChildAt(this.selectedChannel).findViewById(R.id.channel_item_layout).setBackgroundResource(R.drawable.feed_channel_unselected_bg);
        } catch (Exception e) {
        }
    }

    public void stopPlayback() {
        // Undoes the mute applied while recording, tells the current comment list to stop with -1
        // and null, and releases AppUtil's media player.
        if (player != null) player.setVolume(this.savedVolume);
        if (this.currentViewHolder != null) {
            CommentListView commentListView = this.currentViewHolder.commentListView;
            if (commentListView != null && commentListView.getAdapter() != null) {
                commentListView.onCommentStopped(-1, null);
            }
        }
        AppUtil.releaseMediaPlayer();
    }

    public final void updatePlayTime() {
        if (player != null) {
            // playedPosition is read fresh from the player each tick; with no player, the last
            // value is kept.
            this.playedPosition = player.getCurrentPosition();
        }
        Log.d("vision_tag", "FeedFragment===updateTime===" + this.playedPosition + "====" + this.duration + "=====" + this.playProgress.getProgress());
        Log.d("vision_tag", "AnalyticsListener======" + this.playedPosition + "====" + this.duration);
        // The bar still holds the position written on the previous tick, so an equal, non-zero
        // position means playback did not advance in 200 ms and counts as a stall.
        long progress = (long) this.playProgress.getProgress();
        if (progress == this.playedPosition && progress != 0) {
            stallCount++;
        }
        // Any pending run is removed before reposting, so duplicate posts from setPlaybackActive
        // merge into one 200 ms chain.
        this.handler.removeCallbacks(this.progressUpdater);
        int position = ((int) this.playedPosition);
        // The bar is only updated while visible, after the stall check, so the next tick compares
        // against this value.
        if (this.playProgress != null && this.playProgress.getVisibility() == 0) {
            this.playProgress.setProgress(position);
        }
        // player states: 1 = idle, 4 = ended
        int state = player == null ? 1 : player.getPlaybackState();
        // The chain stops on its own once the player is idle or ended, or when the player is gone.
        if (state != 1 && state != 4) {
            this.handler.postDelayed(this.progressUpdater, 200L);
        }
    }

    public static int setSelectedChannel(FeedFragment2 fragment, int index) {
        fragment.selectedChannel = index;
        return index;
    }

    public static void playPage(FeedFragment2 fragment, int position) {
        // A normal page change: the player is only moved if the position differs from
        // playingIndex.
        fragment.playPageAt(position, false);
    }

    public final void playPageAt(int position, boolean force) {
        if (player != null) {
            // Before any change, the separate AppUtil media player is released and the feed
            // player's volume is restored.
            AppUtil.releaseMediaPlayer();
            player.setVolume(this.savedVolume);
        }
        if (this.feedList.size() == 0) {
            return;
        }
        // position must be a valid index into feedList; template items take playingIndex but hide
        // the channel bar and comment input and play nothing.
        if (this.feedList.get(position).type == FeedVideo.TYPE_TEMPLATE) {
            this.playingIndex = position;
            this.setChannelUiHidden(true);
            return;
        }
        this.setChannelUiHidden(false);
        Log.d("vision_tag", "onPageChange pageIndex = " + position + " , videoPlayPosition = " + this.playingIndex);
        // force lets insertFeedData replay the same index after a new feed has been inserted
        // there.
        if (position != this.playingIndex || force) {
            // The switch is reported only when some item was playing before.
            if (this.playingIndex != -1) {
                this.reportVideoSwitch(this.playingIndex < 0 ? 0 : this.playingIndex, position);
            }
            // restore the item the player is leaving
            ViewGroup parent = (ViewGroup) this.playerView.getParent();
            if (parent != null) {
                ViewGroup itemRoot = (ViewGroup) parent.getParent();
                for (int i = 1; i < itemRoot.getChildCount(); i++) {
                    itemRoot.getChildAt(i).setVisibility(View.VISIBLE);
                }
                itemRoot.getChildAt(itemRoot.getChildCount() - 1).setVisibility(View.INVISIBLE);
                if (itemRoot.getParent() instanceof ViewGroup) {
                    View commentList = ((ViewGroup) itemRoot.getParent()).findViewById(R.id.comment_list_view);
                    if (commentList != null) {
                        commentList.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // The view is detached from its old parent before being added to the new item, since a
            // View can have only one parent.
            ViewGroup oldParent = (ViewGroup) this.playerView.getParent();
            if (oldParent != null) {
                int index = oldParent.indexOfChild(this.playerView);
                if (index >= 0) {
                    oldParent.removeViewAt(index);
                }
            }
            // Download UI and the share icon animation are reset for the new item, and the loading
            // spinner stays visible until setPlaybackActive(true) hides it.
            this.progressContainer.setVisibility(View.GONE);
            this.downloadProgressBar.reset();
            if (this.currentViewHolder != null) {
                AppUtil.startPulseAnimationReset(this.currentViewHolder.shareImage);
            }
            this.loadingProgress.setVisibility(View.VISIBLE);
            this.loadingProgress.getIndeterminateDrawable().setColorFilter(-1845493761, PorterDuff.Mode.SRC_IN);
            // Returns null when the target item is not laid out yet; the method then stops without
            // changing currentViewHolder or playingIndex, so a later call can retry.
            View itemView = this.feedRecyclerView.getLayoutManager().findViewByPosition(position);
            if (itemView == null) {
                return;
            }
            this.currentViewHolder = (FeedAdapter.FeedViewHolder) this.feedRecyclerView.getChildViewHolder(itemView);
            this.currentViewHolder.playerLayout.addView(this.playerView);
            this.playerView.requestFocus();
            this.playerView.setVisibility(View.VISIBLE);
            this.playerView.setAlpha(1.0F);
            this.playerView.setPlayer(player);
            this.playingIndex = position;
            // Before the first visible show, the video is only preloaded; setUserVisibleHint
            // starts it later.
            if (this.firstShowPlayed) {
                this.onPageSelected(this.feedList.get(position).videoUrl, position);
            } else {
                FeedVideo current = this.getCurrentFeedItem();
                if (current != null) {
                    VideoPreloader.preload(current.videoUrl);
                }
                Log.d("vision_tag", "feed not showed ,just cache ---");
            }
            CommentListView commentListView = this.currentViewHolder.commentListView;
            if (commentListView != null) {
                commentListView.setVisibility(View.VISIBLE);
            }
            // The comment box is tied to the feed now playing so new comments go to it.
            if (this.commentInput != null && this.getCurrentFeedItem() != null) {
                this.commentInput.setFeedId(this.getCurrentFeedItem().id);
            }
        }
    }

    @Override
    public void onShare(int position) {
        this.hideHandler.removeMessages(111);
        // shareType 2 makes a later download finish go to the share dialog; the dialog starts with
        // the preloaded file path, which may be null when nothing is cached.
        this.shareType = 2;
        AppUtil.logAnalyticsEvent("feed_minor_share", this.buildFeedBundle(position));
        if (this.feedList != null && this.feedList.size() > position) {
            this.showShareDialog(VideoPreloader.findCachedFile(this.feedList.get(position).id), this.feedList.get(position).id, true);
        }
    }

    public void requestFeedList(String channelId) {
        // loadingFeeds is raised before the request so onClick's error refresh does not start a
        // second load.
        this.loadingFeeds = true;
        FeedRequestManager.getInstance().fetchFeedList(channelId, this.getContext(), new FeedDataCallback(this));
    }

    public static Handler getHideHandler(FeedFragment2 fragment) {
        return fragment.hideHandler;
    }

    @Override
    public void onTemplateClick(int position) {
        this.hideHandler.removeMessages(111);
        if (this.feedList != null && this.feedList.size() > position) {
            FeedVideo feed = this.feedList.get(position);
            if (feed.template != null) {
                // Pending video preloads and the edit session are cleared before the template
                // picker opens with the template's assets and metadata.
                VideoPreloader.cancelAll();
                EditSession.reset();
                Intent intent = new Intent(this.getContext(), PictureSelectorActivity_dark.class);
                intent.putExtra("file_path_extra", FileUtils.findCachedFile(feed.template.id));
                intent.putExtra("where_from", "source_feed");
                intent.putExtra("id_extra", feed.template.id);
                intent.putExtra("photo_info_extra", feed.template.photos);
                intent.putExtra("inc_extra", feed.template.instruction);
                intent.putExtra("small_img_extra", feed.template.smallImageUrl);
                intent.putExtra("material_package_path", feed.template.materialPackagePath);
                intent.putExtra("id_extra", feed.template.id);
                intent.putExtra("h_w_ratio_extra", feed.template.lengthWidthRatio);
                intent.putExtra("video_steam_path", feed.template.videoStreamPath);
                intent.putExtra("quotes_info_extra", feed.template.quotes);
                this.startActivity(intent);
                Bundle bundle = new Bundle();
                bundle.putString("param_template_id", feed.template.id);
                AppUtil.logAnalyticsEvent("feed_template_click", bundle);
            }
        }
    }

    public static int setPlayingIndex(FeedFragment2 fragment, int index) {
        fragment.playingIndex = index;
        return index;
    }

    public static boolean setChannelSwitching(FeedFragment2 fragment, boolean switching) {
        fragment.channelSwitching = switching;
        return switching;
    }

    public static boolean isChannelSwitching(FeedFragment2 fragment) {
        return fragment.channelSwitching;
    }

    @Override
    public void onLike(int position) {
        Map<String, String> params = new HashMap<>();
        if (LoginActivity.currentUser != null) {
            // Logged-out users are reported with user id "0".
            params.put("user_id", "" + LoginActivity.currentUser.userId);
        } else {
            params.put("user_id", "0");
        }
        params.put("feed_id", this.feedList.get(position).id);
        FeedRequestManager.getInstance().postUserLike(params);
        // The adapter has already flipped likeState, so 0 here means the tap was an unlike.
        if (this.feedList != null && this.feedList.size() > position) {
            if (this.feedList.get(position).likeState == 0) {
                AppUtil.logAnalyticsEvent("feed_likeundo", this.buildFeedBundle(position));
            } else {
                AppUtil.logAnalyticsEvent("feed_like", this.buildFeedBundle(position));
            }
        }
    }

    public static boolean setRepeated(FeedFragment2 fragment, boolean repeated) {
        fragment.isRepeated = repeated;
        return repeated;
    }

    public static Bundle feedBundleOf(FeedFragment2 fragment, int position) {
        return fragment.buildFeedBundle(position);
    }

    /**
     * INVISIBLE rather than GONE keeps the channel bar and input's layout space, so the page does
     * not shift.
     */
    public final void setChannelUiHidden(boolean hidden) {
        if (this.channelLayout != null) {
            this.channelLayout.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
        if (this.commentInput != null) {
            this.commentInput.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Points the player at the proxy URL for `url` and plays only if the fragment is user-visible.
     * Nothing happens for an empty URL, a null player, or when the AppUtil.isActivityAlive check on the activity
     * fails.
     */
    public final void onPageSelected(String url, int position) {
        Log.d("vision_tag", "page seleted, pos = " + position + " , url = " + url);
        // The activity must still be alive, the URL non-empty and the player present; in any other
        // case the player and currentPagePosition are left untouched.
        if (AppUtil.isActivityAlive(this.getActivity()) && !TextUtils.isEmpty(url) && player != null) {
            // The preload of this URL is cancelled because the player now fetches it itself
            // through the proxy.
            VideoPreloader.cancelPreload(url);
            if (this.proxyCache == null) {
                this.proxyCache = VisionApplication.getImageLoader(this.getContext());
            }
            String proxyUrl = this.proxyCache.getProxyUrl(url);
            // Each selection restarts from 0 and prepares a new source; playWhenReady follows
            // visibility, so a hidden fragment only buffers.
            player.seekTo(0L);
            player.prepare(AppUtil.buildMediaSource(this.getContext(), proxyUrl));
            player.setPlayWhenReady(this.userVisible);
            // preload the next two videos when moving forward
            if (this.feedAdapter != null && (position > this.currentPagePosition || position == 0)) {
                List<FeedVideo> items = this.feedAdapter.items;
                if (items != null && items.size() > position + 1) {
                    VideoPreloader.preload(items.get(position + 1).videoUrl);
                }
                if (items != null && items.size() > position + 2) {
                    VideoPreloader.preload(items.get(position + 2).videoUrl);
                }
            }
            this.currentPagePosition = position;
        }
    }

    public final String getSavePath(String feedId) {
        // Feed id "42" gives cameraDir + "hoo_42.mp4"; onDownload treats a non-empty file there as
        // already saved.
        return FileUtils.cameraDir + "hoo_" + feedId + ".mp4";
    }

    public static RecyclerView getFeedRecyclerView(FeedFragment2 fragment) {
        return fragment.feedRecyclerView;
    }

    @Override
    public void onClose() {
        // Cancelling stops the service and resets the start time without a result report, so a
        // cancelled download logs neither success nor failure.
        DownloadService.stop(this.getContext());
        this.progressContainer.setVisibility(View.GONE);
        this.downloadProgressBar.reset();
        this.mainActivity.getViewPager().setCanScroll(true);
        this.downloadStartTime = -1L;
        AppUtil.logFirebaseEvent("feed_download_cancel", (Bundle) null);
    }

    public final Bundle buildFeedBundle(int position) {
        // Returns null for a position past the end; callers pass it to analytics or check it as
        // reportDownloadResult does.
        if (this.feedList != null && this.feedList.size() > position) {
            FeedVideo feed = this.feedList.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("feed_id", feed.id);
            return bundle;
        }
        return null;
    }

    public void reportIconClick(String feedId, int iconType) {
        Map<String, String> params = new HashMap<>();
        params.put("feed_id", feedId);
        // iconType is sent as a string; onShareWhatsApp uses 1 and onDownload uses 3.
        params.put("icon_type", String.valueOf(iconType));
        FeedRequestManager.getInstance().postBehavior(params);
    }

    public void preloadCovers(List<FeedVideo> list) {
        // warm the image cache with both preview images of every feed
        for (int i = 0; i < list.size(); i++) {
            FeedVideo feed = list.get(i);
            // Both the cover and the avatar URL of each feed are fetched into Glide's cache ahead
            // of display.
            Glide.with(this.getContext()).load(feed.coverUrl).preload();
            Glide.with(this.getContext()).load(feed.userAvatar).preload();
        }
    }

    public static void hideDownloadProgress(FeedFragment2 fragment) {
        // Hides the download overlay and resets the bar, but does not unlock paging or resume
        // playback.
        fragment.progressContainer.setVisibility(View.GONE);
        fragment.downloadProgressBar.reset();
    }

    public void selectChannel(int index) {
        try {
            // An index with no tab child raises an exception that is caught, so nothing is
            // highlighted.
            this.channelsLayout.getChildAt(index).findViewById(R.id.channel_item_layout).setBackgroundResource(R.drawable.feed_channel_selected_bg);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean canSendComment() {
        // Without a logged-in user, the login screen opens and sending is refused.
        if (LoginActivity.currentUser == null) {
            Intent intent = new Intent(this.mainActivity, LoginActivity.class);
            this.mainActivity.startActivity(intent);
            return false;
        }
        return true;
    }

    public static int getFirstVisiblePosition(FeedFragment2 fragment) {
        RecyclerView.LayoutManager layoutManager = fragment.feedRecyclerView.getLayoutManager();
        int result = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            // Walks the visible range and returns the first position whose holder exists and whose
            // visible rect top is below Integer.MAX_VALUE; a missing holder, an empty range or a
            // non-linear layout manager yields 0.
            for (; first <= last; first++) {
                fragment.feedRecyclerView.findViewHolderForAdapterPosition(first);
                RecyclerView.ViewHolder holder = fragment.feedRecyclerView.findViewHolderForAdapterPosition(first);
                if (holder == null || holder.itemView == null) {
                    return result;
                }
                Rect rect = new Rect();
                holder.itemView.getGlobalVisibleRect(rect);
                if (rect.top < Integer.MAX_VALUE) {
                    return first;
                }
            }
        }
        return result;
    }

    @Override
    public void onPlay(int position, boolean playing) {
        // The adapter's play toggle maps straight to pausing or resuming the shared player and the
        // progress ticks.
        this.setPlaybackActive(playing);
    }

    public final void handleDownloadedFile(String filePath, String feedId) {
        if (this.currentViewHolder != null) {
            // The share icon pulses whenever a finished file arrives, even if it is empty and
            // nothing else happens.
            AppUtil.startPulseAnimation(this.currentViewHolder.shareImage);
        }
        // Only a non-empty file at the path is acted on; shareType, set before the download,
        // chooses the target.
        if (!TextUtils.isEmpty(filePath) && FileUtils.getFileSize(filePath) > 0L) {
            int shareType = this.shareType;
            if (shareType == 1) {
                AppUtil.shareToApp(this.getActivity(), Uri.fromFile(new File(filePath)), 9, "video/*", this.buildFeedBundle(this.playingIndex));
            } else if (shareType == 2) {
                ShareFragment fragment = this.shareFragment;
                fragment.videoPath = filePath;
                fragment.shareTo(this.getActivity(), this.shareKind);
            } else if (shareType == 3) {
                String savePath = this.getSavePath(feedId);
                // The toast and media scan run only if the copy succeeds, but the share dialog
                // opens with savePath either way.
                if (FileUtils.copyFile(filePath, savePath)) {
                    AppUtil.showToastWithGravityAndOffset(R.string.feed_video_save_tips, 0, 48, 50);
                    AppUtil.scanMediaFile(this.getContext(), savePath, "video/*");
                }
                this.showShareDialog(savePath, feedId, false);
            }
        }
    }

    @Override
    public void onDirectDownload() {
        this.hideHandler.removeMessages(111);
        // Downloads the item now playing without the follow-up share dialog.
        this.onDownload(this.playingIndex, false);
    }

    @Override
    public void onDownload(int position, boolean showShare) {
        this.hideHandler.removeMessages(111);
        // Position must be within feedList; a negative or overflowing one does nothing, not even
        // the analytics event.
        if (this.feedList != null && this.feedList.size() > position && position >= 0) {
            FeedVideo feed = this.feedList.get(position);
            AppUtil.logAnalyticsEvent("feed_download_click", this.buildFeedBundle(position));
            // An already saved copy only triggers the toast, plus the dialog when showShare is
            // true; otherwise shareType 3 routes the finished download to a copy.
            if (FileUtils.getFileSize(this.getSavePath(feed.id)) > 0L) {
                AppUtil.showToastWithGravityAndOffset(R.string.feed_video_save_tips, 0, 48, 50);
                if (showShare) {
                    this.showShareDialog(this.getSavePath(feed.id), feed.id, false);
                }
            } else {
                this.shareType = 3;
                this.checkStoragePermission();
            }
            this.reportIconClick(feed.id, 3);
        }
    }

    public String formatSeconds(long millis) {
        // Converts ms to seconds as a decimal string: 1500 gives "1.5" and 4000 gives "4.0".
        return "" + millis / 1000.0;
    }

    public void insertFeedData(FeedVideo feed) {
        // Before onViewCreated finishes, the feed is only parked and any earlier parked feed is
        // replaced.
        if (this.feedDataReady) {
            feed.isPlaying = true;
            Log.d("vision_tag", "FeedInfo  insertFeedData ---start");
            FeedAdapter adapter = this.feedAdapter;
            boolean inserted = false;
            if (adapter != null) {
                List<FeedVideo> items = adapter.items;
                if ((items == null ? 0 : items.size()) != 0) {
                    // With no item playing the feed goes to the front; otherwise it takes
                    // playingIndex, pushing the current item down, and the forced replay plays the
                    // inserted feed.
                    if (this.playingIndex == -1) {
                        this.feedList.add(0, feed);
                        this.feedAdapter.notifyDataSetChanged();
                    } else {
                        this.feedList.add(this.playingIndex, feed);
                        this.feedAdapter.notifyDataSetChanged();
                        this.playPageAt(this.playingIndex, true);
                    }
                    if (this.needsRefresh) {
                        this.needsRefresh = false;
                    }
                    inserted = true;
                }
            }
            // empty list: the feed becomes the only item
            if (!inserted) {
                this.feedList.add(feed);
                this.needsRefresh = false;
                this.setupRecyclerView();
                this.feedAdapter.notifyDataSetChanged();
            }
            this.pendingFeed = null;
            Log.d("vision_tag", "FeedInfo  insertFeedData ---end");
        } else {
            this.pendingFeed = feed;
        }
    }

    @Override
    public void onShareVideoUrl(String link) {
        this.hideHandler.removeMessages(111);
        // The shared link is handed to AppUtil.extractVideoInfo with a FeedVideoMakeListener
        // carrying the same link.
        AppUtil.extractVideoInfo(link, new FeedVideoMakeListener(this, link));
    }

    public final void showShareDialog(String filePath, String feedId, boolean showDownload) {
        // A new dialog is created each time and stored, because handleDownloadedFile's shareType 2
        // case writes the finished file path into this stored instance.
        this.shareFragment = new ShareFragment();
        // A dialog for a file already on disk hides its download entry through the
        // "share_no_download_item" argument.
        if (!showDownload) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("share_no_download_item", true);
            this.shareFragment.setArguments(bundle);
        }
        ShareFragment fragment = this.shareFragment;
        fragment.videoPath = filePath;
        fragment.feedId = feedId;
        fragment.shareListener = this;
        fragment.reportFeedId = feedId;
        fragment.show(this.getChildFragmentManager(), "share");
    }

    @Override
    public void onShareWhatsApp(int position) {
        // shareType is set before the permission check because startDownload can finish at once
        // from the preload cache and call handleDownloadedFile, which reads it.
        this.shareType = 1;
        AppUtil.logAnalyticsEvent("feed_main_share", this.buildFeedBundle(position));
        this.checkStoragePermission();
        if (this.feedList != null && this.feedList.size() > position) {
            this.reportIconClick(this.feedList.get(position).id, 1);
        }
    }

    @Override
    public void onChannelSelected(String kind) {
        this.hideHandler.removeMessages(111);
        // The chosen target and shareType 2 are stored before downloading, so the finished file
        // goes to shareTo with this kind.
        this.shareKind = kind;
        this.shareType = 2;
        this.checkStoragePermission();
    }

    public final void reportDownloadResult(boolean success) {
        // Nothing is logged unless a download start time was recorded; the current item must also
        // be a normal feed with a bundle.
        if (this.downloadStartTime <= 0) return;
        Bundle bundle = this.buildFeedBundle(this.playingIndex);
        FeedVideo currentFeed = this.getCurrentFeedItem();
        if (bundle != null && currentFeed != null) {
            // The logged duration is the ms since the DOWNLOAD_START event.
            bundle.putLong("feed_down_duration", System.currentTimeMillis() - this.downloadStartTime);
            bundle.putString("feed_ratio", currentFeed.ratio);
            AppUtil.logAnalyticsEvent(success ? "feed_download_success" : "feed_download_fail", bundle);
        }
    }

    public void setPlaybackActive(boolean active) {
        // The loading spinner is only hidden when activating; pausing leaves it as it is.
        if (this.loadingProgress != null && active) {
            this.loadingProgress.setVisibility(View.GONE);
        }
        if (this.currentViewHolder != null) {
            this.currentViewHolder.setPlayIconHidden(active);
        }
        if (player != null) player.setPlayWhenReady(active);
        if (active) {
            if (this.handler != null) {
                // Activation posts the progress chain; updatePlayTime removes pending runs before
                // reposting, so repeated activations do not multiply it.
                this.handler.postDelayed(this.progressUpdater, 200L);
            }
        } else if (this.handler != null) {
            this.handler.removeCallbacks(this.progressUpdater);
        }
    }

    @Override
    public void onAmplitude(long time, double amp) {
        // time is ms into a recording capped at 60,000: at 52,300 there are 7 s left and the
        // countdown shows 7, at 45,000 there are 15 and it is hidden, and from 60,000 on it is
        // hidden.
        int timeLeft = (int) ((60000L - time) / 1000L);
        if (timeLeft <= 0 || timeLeft > 9) {
            this.commentTimeRemainLayout.setVisibility(View.INVISIBLE);
        } else {
            this.commentTimeRemainLayout.setVisibility(View.VISIBLE);
            String text = String.format(this.mainActivity.getResources().getString(R.string.audio_seconds_remain), timeLeft);
            this.commentTimeRemainText.setText(text);
        }
        // While recording, the pager stays locked and the video is muted so its sound does not mix
        // with the voice input.
        this.mainActivity.getViewPager().setCanScroll(false);
        if (player != null) player.setVolume(0.0F);
    }

    public static void scrollChannelIntoView(FeedFragment2 fragment, int index) {
        View child = fragment.channelsLayout.getChildAt(index);
        if (child.getWidth() > 0) {
            // center the channel tab on screen
            int scrollX = child.getLeft() - (fragment.screenWidth - child.getWidth()) / 2;
            Log.d("scrollToPosition", "scroll 1, position = " + index + " viewleft = " + child.getLeft());
            fragment.channelScroll.smoothScrollTo(scrollX, 0);
        } else {
            // A tab with width 0 has not been measured yet, so the scroll is deferred to
            // ScrollOnLayoutListener.
            child.getViewTreeObserver().addOnGlobalLayoutListener(new ScrollOnLayoutListener(fragment, child, index));
        }
    }

    @Override
    public void onVoiceSent(String filePath, String timeLength, boolean sent) {
        this.commentTimeRemainLayout.setVisibility(View.INVISIBLE);
        // Recording has ended, so the countdown is hidden and the video's saved volume comes back
        // whether or not the clip was sent.
        if (player != null) player.setVolume(this.savedVolume);
        if (sent) {
            if (this.currentViewHolder != null) {
                CommentListView commentListView = this.currentViewHolder.commentListView;
                if (commentListView != null && commentListView.getAdapter() != null) {
                    // A sent clip is added to the visible list at once from the local file, before
                    // any server round trip.
                    Comment comment = this.buildCommentInfo(filePath, timeLength, "", true);
                    this.currentViewHolder.commentListView.getAdapter().addComment(comment);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("param_duration", timeLength);
            AppUtil.logAnalyticsEvent("feed_comments_voice_send", bundle);
        }
        // EnableScrollTask is posted on the input view 500 ms later, after the recording UI has
        // settled.
        this.commentInput.postDelayed(new EnableScrollTask(this), 500L);
        Log.d("vision_tag", "onAudioStop " + sent);
    }

    @Override
    public void onTextSend(String text) {
        AppUtil.logAnalyticsEvent("feed_comments_text_send", (Bundle) null);
        if (this.currentViewHolder != null) {
            CommentListView commentListView = this.currentViewHolder.commentListView;
            if (commentListView != null && commentListView.getAdapter() != null) {
                // Text comments are built with timeLength "0" so the voice time parse still gets a
                // number.
                Comment comment = this.buildCommentInfo("", "0", text, false);
                this.currentViewHolder.commentListView.getAdapter().addComment(comment);
            }
        }

        // The server record is only posted when the current item is a normal feed; the local list
        // entry above is added regardless.
        if (this.getCurrentFeedItem() != null) {
            String feedId = this.getCurrentFeedItem().id;
            Map<String, String> params = new HashMap<>();
            params.put("feed_id", feedId);
            params.put("text_content", text);
            if (LoginActivity.currentUser != null) {
                params.put("user_id", LoginActivity.currentUser.userId);
            } else {
                params.put("user_id", "0");
            }
            AppUtil.postForm("/Sun/Usercenter/feed_user_text_comment_record", params, new NoOpHttpCallback());
        }
    }

    public final Comment buildCommentInfo(String filePath, String timeLength, String text, boolean isVoice) {
        Comment comment = new Comment();
        // Locally built comments are flagged isTop and carry the current user, or an empty id and
        // "you" when logged out.
        comment.isTop = true;
        if (!TextUtils.isEmpty(timeLength)) {
            // timeLength must be an integer string such as "12"; anything else non-empty makes
            // Integer.valueOf throw NumberFormatException.
            comment.voiceTime = Integer.valueOf(timeLength);
        }
        UserInfo user = new UserInfo();
        user.userId = LoginActivity.currentUser != null ? LoginActivity.currentUser.userId : "";
        user.nickname = LoginActivity.currentUser != null ? LoginActivity.currentUser.nickname : "you";
        comment.userInfo = user;
        if (isVoice) {
            // Voice comments use type 2 and keep the local file path in replyId; text comments use
            // type 1 with the text.
            comment.commentType = 2;
            comment.replyId = filePath;
        } else {
            comment.commentType = 1;
            comment.textContent = text;
        }
        return comment;
    }
}
