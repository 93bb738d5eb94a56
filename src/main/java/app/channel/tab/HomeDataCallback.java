/*
 * Passes cached template items for a channel to HomeFragment.updateChannelData with the cached
 * flag set, using the tab list from TemplateCache.
 */
package app.channel.tab;

import app.channel.TemplateCache;
import app.model.MaterialInfo;

import java.util.List;

// Callback for loading cached data
public class HomeDataCallback extends TemplateCache.TemplateListListener {
    private final HomeFragment homeFragment;

    public HomeDataCallback(HomeFragment fragment, String channelId) {
        super(channelId);
        this.homeFragment = fragment;
    }

    @Override
    public void onLoaded(String channelId, List<MaterialInfo> items, int page, boolean hasMore) {
        homeFragment.updateChannelData(TemplateCache.channelTabs, items, hasMore, true);
    }

    /**
     * A cache miss changes nothing on screen; the empty state is left to the non-cached result.
     */
    @Override
    public void onFailed(String channelId) {
    }
}
