/*
 * Hosts the home screen: a header with language, camera and my-work buttons, a tab strip bound to
 * a ViewPager of ChannelTabFragment pages, empty and error views, and a banner ad slot.
 * onViewCreated wires the views, then asks TemplateCache for cached templates of channel "1" and
 * afterwards for a fresh load. Both callbacks end in updateChannelData, which rebuilds the pager
 * pages from the tab list. A posted runnable shows the feed guide popup if it was never shown or
 * was last shown more than 72 hours ago. Small listener classes that hold this fragment handle
 * header layout, page changes, ads and the language dialog.
 */
package app.channel.tab;

import app.util.AppUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentTransaction;

import app.ads.AdManager;
import app.channel.TemplateCache;
import app.channel.adapter.TabPagerAdapter;
import app.model.MaterialInfo;
import app.model.ResourceKey;
import app.net.AppPrefs;
import app.net.AppState;
import app.net.BucketConfig;
import app.net.LanguageManager;
import app.ui.vision.FeedGuidePopup;
import app.ui.vision.LanguageDialog;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.VisionApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnClickListener, VisionApplication.AppListener {

    private ImageView cameraView;
    private ImageView languageView;
    private View headerView;
    private View topView;
    public ViewPager viewPager;
    private FeedGuidePopup guidePopup;

    /**
     * Package-private so AdLoadListener can set the banner and add it to this container; adView is
     * destroyed in onDestroy.
     */
    FrameLayout adContainer;
    AdView adView;
    private View emptyView;
    private View errorView;
    // data
    private BallTabLayout2 ballTabLayout;
    /**
     * Tabs last applied to the pager, compared with each new result in updateChannelData.
     */
    private List<ResourceKey> channels;
    /**
     * Turns true after the first applied data set, after which an empty tab list no longer shows
     * the empty view.
     */
    private boolean hasData = false;
    /**
     * Items last given to the first tab, compared with new items so identical reloads are skipped.
     */
    private List<MaterialInfo> cachedData = null;
    private Context context;
    /**
     * Milliseconds since the epoch at the last updateRefreshTime call, or -1 before any call.
     */
    public long lastUpdateTime = -1;
    public TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment registers itself as the application's listener only when AppState holds an
        // application instance.
        VisionApplication appInstance = AppState.visionApp;
        if (appInstance != null) {
            appInstance.setListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment_layout, container, false);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The banner is destroyed with the fragment rather than with its view.
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Views are looked up and the tab strip and adapter are bound to the pager before data
     * requests, the guide post and the banner load begin, because their callbacks use these views.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        context = view.getContext();
        emptyView = view.findViewById(R.id.template_main_empty_view);
        errorView = view.findViewById(R.id.error_refresh);
        // Tapping the error view calls loadChannels again through onClick.
        errorView.setOnClickListener(this);

        view.findViewById(R.id.home_rooter_view);
        headerView = view.findViewById(R.id.home_header_view);
        viewPager = view.findViewById(R.id.home_fragment_viewpager);
        ballTabLayout = (BallTabLayout2) view.findViewById(R.id.home_ball_tab_layout);
        ballTabLayout.attachViewPager(viewPager);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);

        topView = view.findViewById(R.id.home_top_view);
        cameraView = view.findViewById(R.id.home_camera_view);
        languageView = view.findViewById(R.id.home_language_view);
        adContainer = view.findViewById(R.id.ad_container);

        RequestManager imageLoader = Glide.with(this);
        BucketConfig.isAlwaysEnabled();
        imageLoader.load(Integer.valueOf(R.drawable.feed_enter_webp_black)).into(cameraView);

        ImageView myWorkView = view.findViewById(R.id.home_my_work_view);
        BucketConfig.isAlwaysEnabled();

        languageView.setOnClickListener(this);
        cameraView.setOnClickListener(this);
        myWorkView.setOnClickListener(this);

        // The header's height is only known after layout, so the pager's top margin is set from a
        // global layout listener.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new HeaderLayoutListener(this));

        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));

        // Load cached data
        TemplateCache.getInstance().notifyCachedTemplates(
            "1",
            new HomeDataCallback(this, "1"), 1);
        // The cached request is issued before the fresh load. Both results pass through
        // updateChannelData, where isCached decides whether an empty result may show the empty
        // view.
        loadChannels();

        // Show the feed guide popup if it is due
        cameraView.post(new GuideRunnable(this));

        adContainer.removeAllViews();
        // A banner already cached by AdManager is shown right away; otherwise a new load starts,
        // and AdLoadListener adds the banner when it arrives.
        Ad cachedAd = AdManager.takeCachedAd("YOUR_BANNER_PLACEMENT_ID");
        if (cachedAd != null && cachedAd instanceof AdView) {
            adView = (AdView) cachedAd;
            adContainer.addView(adView);
        } else {
            AdManager.loadBanner("YOUR_BANNER_PLACEMENT_ID", new AdLoadListener(this));
        }
    }

    /**
     * Timestamps are stored in seconds. The popup shows when none is stored (value <= 0) or when
     * more than 72 whole hours have passed. For example, saved 1000000 and now 1262000 gives
     * 262000/3600 = 72, so it is not shown; now 1263600 gives 73, so it is shown. Each display
     * stores the current time.
     */
    public static void showGuideIfNeeded(HomeFragment fragment) {
        long guideTime = AppPrefs.getInstance(fragment.getContext()).loadLong("feed_guide");
        if (guideTime <= 0) {
            fragment.showGuidePopup();
            AppPrefs.getInstance(fragment.getContext()).saveLong("feed_guide", new Date().getTime() / 1000);
        } else {
            long hours = (new Date().getTime() / 1000 - AppPrefs.getInstance(fragment.getContext()).loadLong("feed_guide")) / 3600;
            if (hours > 72) {
                fragment.showGuidePopup();
                AppPrefs.getInstance(fragment.getContext()).saveLong("feed_guide", new Date().getTime() / 1000);
            }
        }
    }

    public void updateRefreshTime() {
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Requests page 1 of channel "1"; runs on view creation and again from the error view.
     */
    public void loadChannels() {
        TemplateCache.getInstance().loadTemplates("1",
            new ChannelFallbackCallback(this, "1"), 1);
    }

    private void showGuidePopup() {
        // Skips the popup when the activity fails the AppUtil.isActivityAlive check.
        if (AppUtil.isActivityAlive(getActivity())) {
            guidePopup = new FeedGuidePopup(getActivity());
            guidePopup.setOutsideTouchable(false);
            // Anchored to the camera view, shifted right by the size_40dp dimension.
            guidePopup.showAtLocation(cameraView, Gravity.NO_GRAVITY, getResources().getDimensionPixelSize(R.dimen.size_40dp), 0);
        }
    }

    /**
     * Dispatches by view id. Language opens LanguageDialog, whose choice goes to openMainTab.
     * Camera and my-work open MainActivity and close the guide popup. The error view reloads the
     * channels.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_language_view:
                new LanguageDialog(context, new LanguageSelectListener(this)).show();
                AppUtil.logAnalyticsEvent("event_m_languages", (Bundle) null);
                AdManager.showInterstitial("YOUR_INTERSTITIAL_PLACEMENT_ID");
                break;
            case R.id.home_camera_view:
                MainActivity.startWithPage(getContext(), "");
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).reportFeedTransfer(true, true);
                }
                dismissGuidePopup();
                break;
            case R.id.home_my_work_view:
                Intent myWorksIntent = new Intent(getContext(), MainActivity.class);
                // The which_tab extra set to MainActivity.EXIT_TAB selects the tab MainActivity
                // opens on.
                myWorksIntent.putExtra("which_tab", MainActivity.EXIT_TAB);
                getContext().startActivity(myWorksIntent);
                AppUtil.logAnalyticsEvent("event_tab_m2p", (Bundle) null);
                dismissGuidePopup();
                break;
            case R.id.error_refresh:
                loadChannels();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the chosen index in LanguageManager, then starts MainActivity in a new task and
     * clears the existing task.
     */
    private void openMainWithTab(int tabIndex) {
        LanguageManager.getInstance().setSelectedIndex(tabIndex);
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent, null);
    }

    public void dismissGuidePopup() {
        if (guidePopup != null) {
            guidePopup.dismiss();
        }
    }

    /**
     * Applies a tab list and first-tab items to the pager. Identical tabs with identical non-empty
     * items are skipped. Otherwise every old page fragment is removed and one ChannelTabFragment
     * is built per tab, after which the adapter and the tab strip are refreshed.
     */
    public void updateChannelData(List<ResourceKey> newChannels, List<MaterialInfo> items, boolean hasMore, boolean isCached) {
        // Results that arrive when the activity fails the AppUtil.isActivityAlive check are dropped before any view is
        // touched.
        if (!AppUtil.isActivityAlive(getActivity())) {
            return;
        }
        // For example, a cached callback with no tabs returns silently, while a fresh result with
        // no tabs before any data shows the empty view and logs an exposure-failure event.
        if (newChannels == null || newChannels.isEmpty()) {
            if (!isCached && !hasData) {
                emptyView.setVisibility(View.VISIBLE);
                Bundle params = new Bundle();
                AppUtil.logAnalyticsEvent("event_template_exposure_fail", params);
            }
            return;
        }
        emptyView.setVisibility(View.GONE);
        // Null or empty items never take this early return, so such results always rebuild the
        // pages.
        if (TemplateCache.sameTabs(channels, newChannels) && TemplateCache.sameTemplates(cachedData, items) && items != null && items.size() > 0) {
            return;
        }
        channels = newChannels;
        cachedData = items;
        hasData = true;
        TabPagerAdapter pagerAdapter = this.pagerAdapter;
        if (pagerAdapter.fragments != null && pagerAdapter.fragments.size() > 0) {
            FragmentTransaction transaction = pagerAdapter.fragmentManager.beginTransaction();
            for (Fragment frag : pagerAdapter.fragments) {
                transaction.remove(frag);
            }
            transaction.commitAllowingStateLoss();
            // Executing the removal at once finishes detaching the old pages before the new ones
            // are handed to the adapter.
            pagerAdapter.fragmentManager.executePendingTransactions();
        }
        if (newChannels.size() > 0) {
            pagerAdapter.fragments.clear();
            for (int i = 0; i < newChannels.size(); i++) {
                ResourceKey channel = newChannels.get(i);
                ChannelTabFragment tabFragment = new ChannelTabFragment();
                Bundle args = new Bundle();
                // Only the first tab receives the preloaded items, the home flag and hasMore.
                if (i == 0 && items != null) {
                    args.putSerializable("channel_data", (ArrayList) items);
                    args.putBoolean("channel_is_home", true);
                    args.putBoolean("home_has_more", hasMore);
                }
                // The tab's name becomes the page's channel id and its variant becomes the page
                // title.
                args.putString("channel_id", channel.name);
                args.putString("channel_title", channel.variant);
                tabFragment.setArguments(args);
                pagerAdapter.fragments.add(tabFragment);
            }
        }
        // The adapter is notified before the tab strip receives the new list.
        pagerAdapter.notifyDataSetChanged();
        ballTabLayout.setDataList(newChannels);
    }

    /**
     * Package-private bridge so LanguageSelectListener can reach the private openMainWithTab.
     */
    void openMainTab(int tab) {
        openMainWithTab(tab);
    }

    /**
     * Package-private accessors used by HeaderLayoutListener to read the header and adjust the
     * pager and top view.
     */
    View getHeaderView() {
        return headerView;
    }

    ViewPager getViewPager() {
        return viewPager;
    }

    View getTopView() {
        return topView;
    }

    Context getAppContext() {
        return context;
    }

    /**
     * Contract for the tab strip: attachViewPager links it to the pager, and setDataList gives it
     * the tab list after each rebuild.
     */
    public interface BallTabLayout2 {
        void attachViewPager(ViewPager viewPager);
        void setDataList(List<ResourceKey> tabs);
    }
}
