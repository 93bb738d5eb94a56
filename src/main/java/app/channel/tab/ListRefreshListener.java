/*
 * Connects XRecyclerView pull-to-refresh and load-more gestures to a ChannelTabFragment.
 */
package app.channel.tab;

import app.util.AppUtil;

import android.os.Bundle;


import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ListRefreshListener implements XRecyclerView.LoadingListener {

    private final ChannelTabFragment listFragment;

    public ListRefreshListener(ChannelTabFragment fragment) {
        this.listFragment = fragment;
    }

    @Override
    public void onLoadMore() {
        // On load more
        if (listFragment.getHasMore() && !listFragment.isRefreshing() && !listFragment.isLoading()) {
            listFragment.setLoading(true);
            listFragment.nextPage();
            listFragment.getRecyclerView().getDefaultFootView().setState(0);
            listFragment.triggerLoad();
        }
    }

    @Override
    public void onRefresh() {
        // On pull to refresh
        AppUtil.logAnalyticsEvent("event_m_refresh", (Bundle) null);
        // Refresh has no guard; every pull logs the event and calls refresh.
        listFragment.refresh();
    }
}
