/*
 * Shows one channel's templates in a two-column pull-to-refresh grid and reports which items the
 * user has seen. The arguments read in onCreate decide the mode: a home tab shows the list it was
 * given, and any other tab asks TemplateCache for page 1 as soon as its view exists. Loads go
 * through loadData with the current page, and showChannelItems then fills the adapter or shows the
 * empty view. Exposure reporting follows tab visibility: LoadHandler delays the report after new
 * items arrive, and the loadingMore flag keeps setUserVisibleHint from reporting at the same time.
 */
package app.channel.tab;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.vision.listeners.BaseFragment;
import app.channel.TemplateCache;
import app.channel.adapter.TemplateAdapter;
import app.channel.presenter.ChannelPresenter;
import app.channel.view.ChannelView;
import app.model.MaterialInfo;
import app.base2.ExposureTracker;
import app.ui.vision.GridSpacingDecoration;
import app.net.BucketConfig;
import app.net.ScreenUtils;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.MainActivity;
import com.ev.vision.widget.AvenirTextView;
import com.jcodecraeer.xrecyclerview.ArrowRefreshHeader;
import com.jcodecraeer.xrecyclerview.LoadingMoreFooter;
import com.jcodecraeer.xrecyclerview.SimpleViewSwitcher;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelTabFragment extends BaseFragment implements ChannelView, View.OnClickListener {
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_CHANNEL_TITLE = "channel_title";
    private static final String KEY_CHANNEL_DATA = "channel_data";
    private static final String KEY_CHANNEL_HOME = "channel_is_home";
    private static final String KEY_CHANNEL_NEXT = "home_has_more";
    /**
     * What values for LoadHandler messages: a delayed exposure report after new items, and marking
     * the list as having no further pages.
     */
    private static final int MSG_EXPOSURE = 1000;
    private static final int MSG_NO_MORE = 1001;

    public String channelId = "";
    public String channelTitle = "";
    /**
     * 1-based page number passed to TemplateCache; refresh and view creation reset it to 1, and
     * nextPage advances it.
     */
    public int page = 1;
    public boolean hasMore = false;
    /**
     * refresh() returns early while this or refreshing is set; refresh itself sets refreshing, and
     * both can also be changed through the public setters.
     */
    public boolean loading = false;
    public boolean refreshing = false;
    /**
     * Set once a non-empty list has been shown; after that, an empty result no longer brings back
     * the empty view.
     */
    public boolean hasData = false;
    public List<MaterialInfo> channelItems;
    public TemplateAdapter adapter;
    /**
     * True from the moment showChannelItems schedules a delayed exposure report until LoadHandler
     * sends it; while it is set, setUserVisibleHint does not report on its own.
     */
    public boolean loadingMore;
    /**
     * Last value passed to setUserVisibleHint; this fragment starts exposure reports only while it
     * is true.
     */
    public boolean userVisible;
    public boolean isHome;
    public LoadHandler loadHandler;
    public XRecyclerView recyclerView;
    public View emptyView;
    public View refreshButton;

    public ExposureTracker exposureTracker;

    /**
     * Runs delayed work on the thread that created it. It holds the fragment and tracker weakly,
     * so a pending message does not keep a destroyed fragment alive.
     */
    static class LoadHandler extends Handler {
        public WeakReference<ChannelTabFragment> fragmentRef;
        public WeakReference<ExposureTracker> exposureRef;

        public LoadHandler(ExposureTracker exposureTracker, ChannelTabFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.exposureRef = new WeakReference<>(exposureTracker);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EXPOSURE:
                    // Both references must still be live; otherwise the message is dropped and
                    // loadingMore stays as it was.
                    if (exposureRef != null && exposureRef.get() != null && fragmentRef != null && fragmentRef.get() != null) {
                        exposureRef.get().reportExposure();
                        //补发曝光
                        fragmentRef.get().loadingMore = false;
                    }
                    break;
                case MSG_NO_MORE:
                    if (fragmentRef != null && fragmentRef.get() != null) {
                        fragmentRef.get().recyclerView.setNoMore(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_refresh:
                // A home tab got its items through its arguments, so the retry goes to
                // MainActivity; other tabs reload page 1 themselves.
                if (isHome) {
                    if (getActivity() != null && getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).refreshFeedFragment();
                    }
                } else {
                    refresh();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required; getArguments() returning null would throw here.
        Bundle bundle = getArguments();
        channelId = bundle.getString(KEY_CHANNEL_ID);
        channelTitle = bundle.getString(KEY_CHANNEL_TITLE);
        // The list is optional. When it is absent, channelItems stays null and a home tab later
        // passes null to showChannelItems.
        if (bundle.getSerializable(KEY_CHANNEL_DATA) != null) {
            if (bundle.getSerializable(KEY_CHANNEL_DATA) != null) {
                channelItems = (List<MaterialInfo>) bundle.getSerializable(KEY_CHANNEL_DATA);
            }
        }
        isHome = bundle.getBoolean(KEY_CHANNEL_HOME, false);
        // Only a home tab takes hasMore from its arguments; other tabs set it to true once their
        // view is created.
        if (isHome) {
            hasMore = bundle.getBoolean(KEY_CHANNEL_NEXT, false);
        }

        // Created before the view exists, so onResume and setUserVisibleHint find a tracker; it is
        // bound to the list only in onViewCreated.
        exposureTracker = new ExposureTracker();

        // Flag from the base class, cleared again in onDestroy.
        created = true;
        Log.d("vision_tag", "home tab fragment oncreate == " + channelId + " NO = " + page);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.template_tab_fragment, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        created = false;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // The screen name is the channel title with a tab_ prefix, so a title Love gives
            // tab_Love.
            String sendTitle = "tab_" + channelTitle;
            AppUtil.setCurrentScreen(getActivity(), sendTitle);
        }

        // Returning to the screen clears the record of reported ids, so every item on screen is
        // counted again.
        if (userVisible && exposureTracker != null) {
            exposureTracker.clearExposedIds();
            exposureTracker.reportExposure();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.template_fragment_root);
        recyclerView = view.findViewById(R.id.template_tab_recycler_view);
        emptyView = view.findViewById(R.id.template_tab_empty_view);
        // The retry button lives inside the empty view, so the user can reach it only while that
        // view shows.
        refreshButton = emptyView.findViewById(R.id.error_refresh);
        refreshButton.setOnClickListener(this);

        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);

        ArrowRefreshHeader refreshHeader = new ArrowRefreshHeader(getContext());
        BucketConfig.isAlwaysEnabled();
        BucketConfig.isAlwaysAvailable();
        refreshHeader.setBackgroundColor(getContext().getResources().getColor(R.color.home_ball_bg));
        refreshHeader.setProgressBarColor(getContext().getResources().getColor(R.color.home_ball_indicator_color));
        recyclerView.setRefreshHeader(refreshHeader);
        // Pull-to-refresh and load-more events from the list go to a ListRefreshListener holding
        // this fragment.
        recyclerView.setLoadingListener(new ListRefreshListener(this));
        recyclerView.setLoadingMoreProgressStyle(16);
        LoadingMoreFooter footerView = recyclerView.getDefaultFootView();
        if(footerView != null) {
            // Adds 40dp of bottom padding under the load-more footer.
            footerView.setPadding(0, 0, 0, ScreenUtils.dpToPx(40));
        }
        // Restyles the footer only when its second child is a TextView. The first child is then
        // cast to a SimpleViewSwitcher holding an AVLoadingIndicatorView, and any other footer
        // layout would throw ClassCastException.
        if (footerView != null && footerView.getChildCount() > 1) {
            View textView = footerView.getChildAt(1);
            if (textView instanceof TextView) {
                AvenirTextView loadingTextView = new AvenirTextView(getContext());
                loadingTextView.setTypeFace("avenir_roman");
                loadingTextView.setTextColor(0xff746e8e);
                footerView.setHintTextView(loadingTextView);
                // An empty loading hint leaves only the spinner while loading; the no-more hint
                // comes from the string resources.
                footerView.setLoadingHint("");
                footerView.setNoMoreHint(getResources().getString(R.string.footer_no_more));
                BucketConfig.isAlwaysEnabled();
                AVLoadingIndicatorView loadingProgress = (AVLoadingIndicatorView) ((SimpleViewSwitcher)footerView.getChildAt(0)).getChildAt(0);
                loadingProgress.setIndicatorColor(getContext().getResources().getColor(R.color.home_ball_indicator_color));
            }
        }

        //配置配列行数
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // The grid has two columns; the span map gives key 1003 both columns and key 1000 one.
        Map<Integer, Integer> spanMap = new HashMap<>();
        spanMap.put(1003, 2);
        spanMap.put(1000, 1);
        recyclerView.setSpanMap(spanMap);

        new ChannelPresenter(this);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new TemplateAdapter(channelId);
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new GridSpacingDecoration());
        // Binding happens before any data is shown, so the first showChannelItems call already
        // reports against this list.
        exposureTracker.bind(channelId, recyclerView);
        loadHandler = new LoadHandler(exposureTracker, this);

        page = 1;

        // Home tabs show the list from their arguments right away and re-read hasMore; other tabs
        // start at page 1 with hasMore true and ask TemplateCache for data.
        if (isHome) {
            hasMore = getArguments().getBoolean(KEY_CHANNEL_NEXT, false);
            showChannelItems(channelItems);
        } else {
            page = 1;
            hasMore = true;
            // Asks TemplateCache for page 1 through a ListDataCallback, then loadData requests the
            // same page through a ListLoadCallback.
            TemplateCache.getInstance().notifyCachedTemplates(channelId, new ListDataCallback(this, channelId), 1);
            loadData();
        }

        Log.d("vision_tag", "home tab fragment onViewCreated == " + channelId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // Skipped while loadingMore is set, because the report scheduled by showChannelItems will
        // follow within 300 ms.
        if (userVisible && exposureTracker != null && !loadingMore) {
            exposureTracker.clearExposedIds();
            exposureTracker.reportExposure();
        }
    }

    /**
     * Edge glow factory that turns the bottom overscroll glow white once there are no more pages;
     * the top glow, and the bottom glow while pages remain, keep the default color.
     */
    class TabEdgeEffectFactory extends RecyclerView.EdgeEffectFactory {

        @NonNull
        @Override
        public EdgeEffect createEdgeEffect(@NonNull RecyclerView view, int direction) {
            EdgeEffect edgeEffect = super.createEdgeEffect(view, direction);
            if (direction == DIRECTION_BOTTOM && !hasMore) {
                edgeEffect.setColor(Color.WHITE);
            }
            return edgeEffect;
        }
    }

    public void refresh() {
        // Ignores the request while a refresh or load is running, so pulling twice starts only one
        // page-1 load.
        if (refreshing || loading) {
            return;
        }

        page = 1;
        refreshing = true;
        loadData();
    }

    public boolean isHome() {
        return isHome;
    }

    public void setChannelItems(List<MaterialInfo> items) {
        channelItems = items;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void nextPage() {
        page++;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public boolean getHasData() {
        return hasData;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public Handler getLoadHandler() {
        return loadHandler;
    }

    /**
     * Loads the current page without resetting it, unlike refresh().
     */
    public void triggerLoad() {
        loadData();
    }

    public final void loadData() {
        // Requests the current page; results come back through a ListLoadCallback holding this
        // fragment and its channel id.
        TemplateCache.getInstance().loadTemplates(channelId, new ListLoadCallback(this, channelId), page);
    }

    public void showChannelItems(List<MaterialInfo> channelItems) {
        // Only a non-null list that differs from the adapter's current items triggers exposure
        // work.
        if (channelItems != null && !TemplateCache.sameTemplates(channelItems, adapter.items)) {
            // A fresh first page clears the reported ids so its items are reported again.
            if (page == 1) {
                exposureTracker.clearExposedIds();
            }
            if (userVisible) {
                loadingMore = true;
                // The delayed message runs after this call returns, so the adapter already holds
                // the new items when the report is made.
                loadHandler.sendEmptyMessageDelayed(MSG_EXPOSURE, 300);
            }
        }

        // For a null or empty list: with an empty adapter, show the empty view unless data was
        // shown before, then stop; with items already in the adapter, fall through and leave them
        // unchanged.
        if (channelItems == null || channelItems.size() == 0) {
            int currentSize = adapter.items == null ? 0 : adapter.items.size();
            if (currentSize == 0) {
                //show empty
                if (!hasData) {
                    emptyView.setVisibility(View.VISIBLE);
                }

                return;
            }
        }

        // For example, page 2 with 20 items sets hasData, hides the empty view and passes the list
        // and page 2 to adapter.setTemplates.
        if (channelItems != null && channelItems.size() > 0) {
            hasData = true;
            emptyView.setVisibility(View.GONE);
            adapter.setTemplates(channelItems, page);
        }

    }
}
