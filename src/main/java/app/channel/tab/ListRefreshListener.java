package app.channel.tab;

import android.os.Bundle;

import b.w.N;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ListRefreshListener implements XRecyclerView.b_2 {

    private final ChannelTabFragment listFragment;

    public ListRefreshListener(ChannelTabFragment fragment) {
        this.listFragment = fragment;
    }

    @Override
    public void a() {
        // On load more
        if (listFragment.getHasMore() && !listFragment.isRefreshing() && !listFragment.isLoading()) {
            listFragment.setLoading(true);
            listFragment.nextPage();
            listFragment.getRecyclerView().getDefaultFootView().setState(0);
            listFragment.triggerLoad();
        }
    }

    @Override
    public void b() {
        // On pull to refresh
        N.b("event_m_refresh", (Bundle) null);
        listFragment.refresh();
    }
}
