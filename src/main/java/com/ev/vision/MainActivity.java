/*
 * Hosts a three-page pager (feed at 0, home at 1, EXIT_TAB at 2) and does app-wide startup work
 * when created. That work loads A/B bucket values and refreshes them from Remote Config, sets
 * analytics user properties and subscribes to a messaging topic. It also asks for storage
 * permission, may show a rating dialog and checks for an in-app update at most once a day. Push
 * and deep-link intents go through handleIntent from both onCreate and onNewIntent, then open the
 * feed, open a template preview, or switch the outer pager or the home fragment's channel pager.
 * currentTab is the shared record of the visible page that back handling, playback control and
 * feed insertion read.
 */
package com.ev.vision;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AppUtil;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.vision.RateDialog;
import app.vision.listeners.BillingUpdateListener;
import app.vision.listeners.ConfigUpdateListener;
import app.vision.listeners.FirebaseTokenListener;
import app.vision.listeners.HooahConstants;
import app.vision.listeners.PageChangeListener;
import app.vision.listeners.SubscribeListener;
import app.vision.listeners.UpdateClickListener;

import com.appsflyer.AppsFlyerLib;
import com.ev.hoo.R;
import com.ev.vision.activity.SettingActivity;
import com.ev.vision.activity.VideoNewPreviewActivity;
import com.ev.vision.activity.VideoPreviewActivity;
import com.ev.vision.activity.WelcomeActivity;
import app.base.BaseActivity;
import app.channel.TemplateCache;
import app.channel.tab.HomeFragment;
import app.config.DebugEggTrigger;
import app.feed.FeedFragment2;
import app.feed.model.FeedVideo;
import com.ev.vision.message.DownloadMessage;
import app.model.MaterialInfo;
import app.model.ResourceKey;
import app.pager.PagerAdapter;
import com.ev.vision.user.LoginActivity;
import app.net.AppConstants;
import app.net.AppPrefs;
import app.net.AppState;
import app.net.BucketConfig;
import com.ev.vision.util.BucketSyncFailureListener;
import app.net.BucketSyncSuccessListener;
import app.net.FetchCompleteListener;
import app.net.FileUtils;
import app.net.StatusBarUtils;
import com.ev.vision.widget.CustomViewPager;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {
    public CustomViewPager viewPager;
    public PagerAdapter pagerAdapter;
    /**
     * Pager page indices; onBackPressed, handleIntent and the playback hooks compare currentTab
     * against them.
     */
    public static int HOME_TAB = 1;
    public static int EXIT_TAB = 2;
    public static int FEED_TAB = 0;
    /**
     * Page treated as visible. It starts at HOME_TAB, is applied to the pager in onCreate and is
     * changed in this file by handleIntent when an intent picks another in-range tab.
     */
    public int currentTab = HOME_TAB;


    /**
     * Static and assigned in every onCreate, so it stays null until the first MainActivity is
     * created.
     */
    public static FirebaseAnalytics analytics;
    /**
     * Messaging topic name, reassigned in onCreate where a debug switch can replace it.
     */
    public String channel = HooahConstants.greeting;

    /**
     * Created in onCreate; onResume calls it without a null check, so it relies on onCreate having
     * run first.
     */
    public AppUpdateManager updateManager;

    // 记录上次按返回键时间
    public long lastBackPressTime = -1;

    /**
     * Sticky, so a message posted before register() in onCreate is still delivered once
     * registration happens. Only PUSH_FEED_SUCCESS does anything, and it shows
     * WelcomeActivity.userInfo when set. It runs on the main thread because showFeedInfo moves the
     * pager.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getDownloadMessage(DownloadMessage msg) {
        if (msg != null) {
            Log.d("vision_tag", "real time msg = " + msg.message + " msgid = " + msg.messageId);
            if (DownloadMessage.PUSH_FEED_SUCCESS.equals(msg.messageId)) {
                if (WelcomeActivity.userInfo != null) {
                    showFeedInfo(WelcomeActivity.userInfo);
                }
            }
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * which_tab is acted on by handleIntent only when the intent has no data URI and is_from_push
     * is absent or false.
     */
    public static void startWithPage(Context context, String pageId) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("which_tab", FEED_TAB);
        starter.putExtra("from_page", pageId);
        context.startActivity(starter);
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    public boolean isOnFeedTab() {
        return FEED_TAB == currentTab;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The trace covers the whole of onCreate and is stopped as its last step.
        Trace metricsTrace = FirebasePerformance.getInstance().newTrace("mainPageCreateTrace");
        metricsTrace.start();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);



        // gifAllowed works as a per-process guard. The first creation seeds the three buckets from
        // saved prefs, falling back to "default", then starts a Remote Config fetch whose success
        // and failure listeners run on the main thread. Later creations skip all this while the
        // flag stays true.
        if (!BucketConfig.gifAllowed) {
            BucketConfig.dynamicImgBucket = AppUtil.getStringPrefOrDefault("bucket_dynamic_img", "default");
            BucketConfig.shareLinkBucket = AppUtil.getStringPrefOrDefault("bucket_share_link", "default");
            BucketConfig.wsaDirectBucket = AppUtil.getStringPrefOrDefault("bucket_wsa_direct", "default");

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            Task<Void> fetch = mFirebaseRemoteConfig.fetch();
            fetch.addOnCompleteListener(new FetchCompleteListener());
            fetch.addOnFailureListener(TaskExecutors.MAIN_THREAD, new BucketSyncFailureListener());
            fetch.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new BucketSyncSuccessListener());

            BucketConfig.gifAllowed = true;
        }

        // Must run before DebugEggTrigger.pushTopicEnabled is read below, or the topic choice
        // would use stale switches.
        DebugEggTrigger.getInstance(this).loadSwitches();

        analytics = FirebaseAnalytics.getInstance(this);
        // Firebase takes this value in milliseconds, so a session ends after three seconds of
        // inactivity.
        analytics.setSessionTimeoutDuration(3000L);
        analytics.setUserId(AppUtil.utdid);

        // bucket tests
        analytics.setUserProperty("param_bucket_wsa_direct", BucketConfig.wsaDirectBucket);
        analytics.setUserProperty("param_bucket_gif", BucketConfig.dynamicImgBucket);
        analytics.setUserProperty("param_bucket_share", BucketConfig.shareLinkBucket);
        // Boolean bucket flags are reported as "1" or "0" strings, since user properties take
        // strings.
        analytics.setUserProperty("param_black_style", BucketConfig.isAlwaysEnabled() ? "1" : "0");
        analytics.setUserProperty("param_ball_indicator", BucketConfig.isAlwaysAvailable() ? "1" : "0");


        // Saved language index; 0 when nothing was stored.
        int language = AppPrefs.getInstance(this).prefs.getInt("save_language", 0);
        analytics.setUserProperty("param_language", language + "");

        analytics.setUserProperty("param_is_login", LoginActivity.currentUser == null ? "0" : "1");
        // FirebaseTokenListener receives the async app-instance-id result.
        analytics.getAppInstanceId().addOnCompleteListener(new FirebaseTokenListener(this));
        // 调用Firebase服务
        channel = HooahConstants.greeting;
        if (DebugEggTrigger.pushTopicEnabled) {
            channel = "hooah_new_china";
        }

        FirebaseMessaging.getInstance().subscribeToTopic(channel).addOnCompleteListener(new SubscribeListener(this));

        // EventBus rejects a second register() for the same subscriber, so registration is
        // guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        viewPager = findViewById(R.id.home_viewpager);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 2 keeps every page alive from any position, so getItem
        // calls elsewhere reach live fragments.
        viewPager.setOffscreenPageLimit(2);
        // initial setup
        viewPager.setCurrentItem(currentTab);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

        // Runs after the pager and adapter exist, because handleIntent switches pages through
        // them.
        handleIntent(getIntent());

        AppsFlyerLib.getInstance().enableUninstallTracking(AppConstants.numericId);
        AppUtil.logAnalyticsEvent("event_af_open", null);

        // permission
        boolean storagePermission = (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        // On a first launch (AppState.initialized true) RECORD_AUDIO is requested too. Request
        // code 1301 is only logged in onRequestPermissionsResult.
        if (!storagePermission) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (AppState.initialized)
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
            ActivityCompat.requestPermissions(this, permissions, 1301);
        }

        // show score guide dialog
        {
            int exportCount = AppUtil.getIntPref("score_make_success_count");
            boolean scoreGuideShowed = AppUtil.getBooleanPref("score_guide_showed");
            // Shown at most once: it needs 3 or more counted exports and an unset flag. For
            // example, a count of 3 with the flag false shows the dialog, then resets the count to
            // 0 and saves the flag as true.
            if (!scoreGuideShowed && exportCount >= 3) {
                RateDialog scoreGuideDialog = new RateDialog(this);
                scoreGuideDialog.show();
                // save count -> 0, save showed with true
                AppUtil.putIntPref("score_make_success_count", 0);
                SharedPreferences.Editor editor = AppUtil.getPrefs("hooah_file").edit();
                editor.putBoolean("score_guide_showed", true);
                AppUtil.applyEdit(editor);
            }
        }


        // check update

        updateManager = AppUpdateManagerFactory.create(AppState.appContext);


        // 隔天检测更新
        long updateCheckTimeStamp = AppUtil.getLongPref("update_show_time");
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. In this file the stamp is written in
        // onActivityResult for request 3000, so the check repeats on each creation until an update
        // flow has returned a result.
        if (System.currentTimeMillis() - updateCheckTimeStamp > 24 * 60 * 60 * 1000) {
            Log.d("vision_tag", "begin check update ---");
            updateManager.getAppUpdateInfo()
                    .addOnSuccessListener(appUpdateInfo -> {
                        if (appUpdateInfo.updateAvailability() == 2) {
                            Log.d("vision_tag", "update flexible ---");
                            try {
                                // The install-state listener is registered before the flow starts.
                                // Request code 3000 matches the branch in onActivityResult, and
                                // exceptions from starting the flow are only printed.
                                updateManager.registerListener(new BillingUpdateListener(this));
                                updateManager.startUpdateFlowForResult(appUpdateInfo, 0, this, 3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.d("vision_tag", "no update ---");
                        }
                    });
            AppUtil.logAnalyticsEvent("event_update_check", null);
        }

        FileUtils.init(this);
        AppUtil.logAnalyticsEvent("event_dau", null); // 为了统计dau

        // The status bar mode depends on the same bucket flag reported as param_black_style.
        if (BucketConfig.isAlwaysEnabled())
            StatusBarUtils.setStatusBarMode(this, false);

        metricsTrace.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Bucket state is reset when the activity goes away.
        BucketConfig.resetBuckets();
    }

    /**
     * Assumes the page at FEED_TAB is a FeedFragment2. It inserts the video first, then switches
     * the pager to the feed only when another page counts as current.
     */
    public final void showFeedInfo(FeedVideo feedInfo) {
        ((FeedFragment2) pagerAdapter.getItem(FEED_TAB)).insertFeedData(feedInfo);
        if (!isOnFeedTab()) {
            Log.d("vision_tag", "FeedInfo  MainActivity onDataReady ---" + "isCurrentFeedFragment" + feedInfo);
            viewPager.setCurrentItem(FEED_TAB);
        }
    }


    /**
     * Indefinite snackbar on the root view whose restart action is handled by UpdateClickListener.
     * onResume shows it once an update has finished downloading.
     */
    public final void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_main_rooter),
                        getResources().getString(R.string.update_tips_text),
                        Snackbar.LENGTH_INDEFINITE);

        // add correct action button to snackbar
        String actionText = getResources().getString(R.string.restart);
        View.OnClickListener updateClickListener = new UpdateClickListener(this);
        snackbar.setAction(actionText, updateClickListener);

        // Holds a resolved color value, not a resource id, which is what setActionTextColor
        // expects.
        int textColorId = getResources().getColor(R.color.update_text_color);
        snackbar.setActionTextColor(textColorId);
        snackbar.show();
    }


    /**
     * Reloads the channel list of the page at index 1 when it is a HomeFragment. Nothing happens
     * when the adapter is null or has fewer than two pages.
     */
    public void refreshFeedFragment() {
        if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
            if (pagerAdapter.getItem(1) instanceof HomeFragment) {
                ((HomeFragment) pagerAdapter.getItem(1)).loadChannels();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // setting 页面返回，刷新精选列表
        if (resultCode == SettingActivity.requestCode) {
            refreshFeedFragment();
        }

        // app 更新：
        if (requestCode == 3000) {
            // Any result for update request 3000 stamps the time, whatever the outcome.
            AppUtil.putLongPref("update_show_time", System.currentTimeMillis()); // 记录时间

            Log.d("vision_tag", "update result = " + resultCode);

            // Result code 1 is logged as a failure; other codes only reach the log line above.
            if (resultCode == RESULT_OK) {
                AppUtil.logAnalyticsEvent("event_update_downloaded", null);
            } else if (resultCode == RESULT_CANCELED) {
                AppUtil.logAnalyticsEvent("event_update_cancel", null);
            } else if (resultCode == 1) {
                AppUtil.logAnalyticsEvent("event_update_fail", null);
            }
        } else if (requestCode == 2019) {
            // Results for request 2019 go to the feed page's fragment, because results for
            // requests started from this activity are delivered here first.
            if (pagerAdapter != null && pagerAdapter.getCount() > FEED_TAB) {
                // feed fragment
                pagerAdapter.getItem(FEED_TAB).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From the exit page, back returns home. From the feed it returns home unless the feed
        // shows progress, in which case the press is ignored. From home, two presses within 3000
        // ms exit: a press at 10,000 stores the time and shows the toast, a press at 12,500
        // finishes, and a press at 14,000 instead would show the toast again.
        if (currentTab == EXIT_TAB) {
            viewPager.setCurrentItem(HOME_TAB);
        } else if (currentTab == FEED_TAB) {
            if (pagerAdapter.getItem(FEED_TAB) != null && pagerAdapter.getItem(FEED_TAB) instanceof
                    FeedFragment2 && !((FeedFragment2) pagerAdapter.getItem(FEED_TAB)).isProgressVisible()) {
                viewPager.setCurrentItem(HOME_TAB);
            }
        } else {
            long currentMillis = System.currentTimeMillis();
            if (currentMillis - lastBackPressTime < 3000L) {
                // 退出 app
                finish();
            } else { // 不退出 app
                // 显示 toast 提醒用户
                lastBackPressTime = currentMillis;
                AppUtil.showToastWithGravityAndOffset(R.string.main_back_tips, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 30);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("vision_tag", "main activity permission, code = " + requestCode);
    }



    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * handleIntent:(处理推送事件). <br/>
     */
    public final void handleIntent(Intent intent) {
        // In a push, feed_id wins over feed_info, which wins over template_id. A non-empty feed_id
        // shows WelcomeActivity.userInfo rather than anything looked up by that id. A template
        // found in the cache opens its preview at once; otherwise loadTemplateDetail runs with
        // ConfigUpdateListener to handle the loaded detail.
        if (intent != null) {
            boolean isFromPush = intent.getBooleanExtra("is_from_push", false);
            if (isFromPush) {
                // 根据消息内容做处理
                String templateId = intent.getStringExtra("template_id");
                FeedVideo feedInfo = (FeedVideo) intent.getSerializableExtra("feed_info");

                String feedId = intent.getStringExtra("feed_id");
                if (!TextUtils.isEmpty(feedId)) {
                    if (WelcomeActivity.userInfo != null) {
                        showFeedInfo(WelcomeActivity.userInfo);
                    }
                } else if (feedInfo != null) {
                    showFeedInfo(feedInfo);
                } else if (!TextUtils.isEmpty(templateId)) {
                    MaterialInfo materialInfo = TemplateCache.findTemplate("1", templateId);
                    if (materialInfo != null) {
                        Log.d("vision_tag", "push main activity, cache have ");
                        openPushPreview(materialInfo);
                    } else {
                        Log.d("vision_tag", "push main activity, cache not have ");
                        TemplateCache.getInstance().loadTemplateDetail(templateId, new ConfigUpdateListener(this));
                    }
                }
            } else {
                // Defaulting to currentTab means a missing which_tab extra never changes the page.
                int newTab = intent.getIntExtra("which_tab", currentTab);
                Uri uri = intent.getData();
                // The tab switch needs no data URI, a ready pager and adapter, a different tab and
                // an index below the page count; currentTab is then updated to match.
                if (uri == null && viewPager != null && newTab != currentTab && pagerAdapter != null && newTab < pagerAdapter
                        .getCount()) {
                    viewPager.setCurrentItem(newTab);
                    currentTab = newTab;
                } else if (uri != null && "main".equals(uri.getHost()) && "/tab".equals(uri.getPath())) {
                    String id = uri.getQueryParameter("id");
                    if (id != null) {
                        List<ResourceKey> channelTabs = TemplateCache.channelTabs;
                        if (channelTabs != null) {
                            for (ResourceKey resourceKey : channelTabs) {
                                if (id.equals(resourceKey.name)) {
                                    int indexChannelTab = TemplateCache.channelTabs.indexOf(resourceKey);
                                    if (pagerAdapter != null && HOME_TAB < pagerAdapter.getCount()) {
                                        if (pagerAdapter.getItem(HOME_TAB) instanceof HomeFragment) {
                                            HomeFragment homeFragment = (HomeFragment) pagerAdapter.getItem(HOME_TAB);
                                            if (homeFragment.viewPager != null && homeFragment.pagerAdapter != null &&
                                                    indexChannelTab < homeFragment.pagerAdapter.getCount()) {
                                                homeFragment.viewPager.setCurrentItem(indexChannelTab);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The template id is logged before navigating. realtimePreview == 1 selects
     * VideoNewPreviewActivity, and any other value selects VideoPreviewActivity.
     */
    public final void openPushPreview(MaterialInfo materialInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("param_template_id", materialInfo.id);
        AppUtil.logAnalyticsEvent("event_push_open", bundle);
        Intent intent;
        if (materialInfo.realtimePreview == 1) {
            intent = new Intent(this, VideoNewPreviewActivity.class);
        } else {
            intent = new Intent(this, VideoPreviewActivity.class);
        }
        intent.putExtra("template_extra", materialInfo);
        startActivity(intent);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a download that finished while the app was in the background
        // still brings up the restart snackbar.
        updateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == 11) { // 已经下载完毕
                showUpdateSnackbar();
            }
        });

        // Playback resumes only when the feed is the current page and that page is a
        // FeedFragment2; onStop undoes this.
        if (isOnFeedTab() && pagerAdapter != null && (pagerAdapter.getItem(currentTab) instanceof FeedFragment2)) {
            ((FeedFragment2) pagerAdapter.getItem(currentTab)).setPlaybackActive(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Mirrors onResume: playback is marked inactive and then stopped, only while the feed page
        // is current.
        if (isOnFeedTab() && pagerAdapter != null && (pagerAdapter.getItem(currentTab) instanceof FeedFragment2)) {
            ((FeedFragment2) pagerAdapter.getItem(currentTab)).setPlaybackActive(false);
            ((FeedFragment2) pagerAdapter.getItem(currentTab)).stopPlayback();
        }
    }


    /**
     * isClick picks the transfer type (click or slider) and enter picks the event name
     * (feed_icon_enter or feed_exit). Any click, entering or exiting, sets feedTransferred.
     */
    public void reportFeedTransfer(boolean enter, boolean isClick) {
        Bundle bundle = new Bundle();
        if (isClick) {
            bundle.putString("param_feed_transfer_type", "param_feed_transfer_click");
            feedTransferred = true;
        } else {
            bundle.putString("param_feed_transfer_type", "param_feed_transfer_slider");
        }
        if (enter) {
            AppUtil.logAnalyticsEvent("feed_icon_enter", bundle);
        } else {
            AppUtil.logAnalyticsEvent("feed_exit", bundle);
        }
    }

    /**
     * Set to true by reportFeedTransfer on a click; nothing in this class sets it back to false.
     */
    public boolean feedTransferred = false;
}
