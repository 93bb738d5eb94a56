/*
 * Forwards a fresh template-list result to HomeFragment.updateChannelData as non-cached data,
 * together with the channel tabs held in TemplateCache. When the first tab has a name, it also
 * logs a tab analytics event for it.
 */
package app.channel.tab;

import app.util.AppUtil;

import android.os.Bundle;
import android.util.Log;


import app.channel.TemplateCache;
import app.model.MaterialInfo;

import java.util.List;

// Receives the channel list requested by loadChannels()
public class ChannelFallbackCallback extends TemplateCache.TemplateListListener {
    private final HomeFragment fragment;

    public ChannelFallbackCallback(HomeFragment fragment, String channelId) {
        super(channelId);
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(String channelId, List<MaterialInfo> items, int page, boolean hasMore) {
        Log.d("vision_tag", "onfail callback onDataReady");
        // Both branches make the same update call; only the non-empty branch also reports the
        // first tab's name.
        if (TemplateCache.channelTabs != null && TemplateCache.channelTabs.size() != 0) {
            fragment.updateChannelData(TemplateCache.channelTabs, items, hasMore, false);
            Bundle params = new Bundle();
            if (TemplateCache.channelTabs.get(0) != null && TemplateCache.channelTabs.get(0).name != null) {
                params.putString("param_channel_id", TemplateCache.channelTabs.get(0).name);
                AppUtil.logAnalyticsEvent("event_m_tab", params);
            }
        } else {
            fragment.updateChannelData(TemplateCache.channelTabs, items, hasMore, false);
        }
    }

    @Override
    public void onFailed(String channelId) {
        // With null items and isCached false, updateChannelData shows the empty view only when the
        // tab list is null or empty and no data has been applied yet.
        fragment.updateChannelData(TemplateCache.channelTabs, null, false, false);
    }
}
