/*
 * Passes loaded template items for a channel straight to ChannelTabFragment.showChannelItems,
 * leaving paging, refresh and loading state untouched; failures are ignored.
 */
package app.channel.tab;

import app.channel.TemplateCache;
import app.model.MaterialInfo;

import java.util.List;

public class ListDataCallback extends TemplateCache.TemplateListListener {
    private final ChannelTabFragment listFragment;

    public ListDataCallback(ChannelTabFragment fragment, String channelId) {
        super(channelId);
        this.listFragment = fragment;
    }

    @Override
    public void onLoaded(String channelId, List<MaterialInfo> items, int page, boolean hasMore) {
        listFragment.showChannelItems(items);
    }

    @Override
    public void onFailed(String channelId) {
    }
}
