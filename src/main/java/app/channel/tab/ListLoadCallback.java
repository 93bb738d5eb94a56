/*
 * Applies a page-load result to a ChannelTabFragment. It stores the first page for the home tab,
 * clears the refresh and loading flags, records the page and hasMore, shows the items and sets the
 * list's no-more state. On failure it shows the empty view if the fragment has no data, steps back
 * the page of a failed load-more and ends any refresh.
 */
package app.channel.tab;

import android.view.View;

import app.channel.TemplateCache;
import app.model.MaterialInfo;

import java.util.List;

public class ListLoadCallback extends TemplateCache.TemplateListListener {
    private final ChannelTabFragment listFragment;

    public ListLoadCallback(ChannelTabFragment fragment, String channelId) {
        super(channelId);
        this.listFragment = fragment;
    }

    @Override
    public void onLoaded(String channelId, List<MaterialInfo> items, int page, boolean hasMore) {
        // Cache first page for home tab
        if (listFragment.isHome() && items != null && items.size() > 0 && page == 1) {
            listFragment.setChannelItems(items);
        }
        if (listFragment.isRefreshing()) {
            listFragment.setRefreshing(false);
            listFragment.getRecyclerView().refreshComplete();
        }
        if (listFragment.isLoading()) {
            listFragment.setLoading(false);
        }
        listFragment.setPage(page);
        listFragment.setHasMore(hasMore);
        listFragment.showChannelItems(items);
        // When more pages exist, setNoMore(false) keeps load-more enabled; when none remain,
        // message 1001 is posted 300 ms later on the fragment's handler.
        if (hasMore) {
            listFragment.getRecyclerView().setNoMore(!hasMore);
        } else {
            listFragment.getLoadHandler().sendEmptyMessageDelayed(1001, 300L);
        }
        // A new TabEdgeEffectFactory, an inner class of the fragment, is installed after every
        // successful load.
        listFragment.getRecyclerView().setEdgeEffectFactory(listFragment.new TabEdgeEffectFactory());
    }

    @Override
    public void onFailed(String channelId) {
        if (!listFragment.getHasData()) {
            listFragment.getEmptyView().setVisibility(View.VISIBLE);
        }
        // A failed next page is asked for again by the next load-more.
        if (listFragment.isLoading()) {
            listFragment.setPage(listFragment.page - 1);
        }
        listFragment.setRefreshing(false);
        listFragment.setLoading(false);
        listFragment.getRecyclerView().refreshComplete();
    }
}
