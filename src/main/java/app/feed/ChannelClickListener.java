/*
 * Handles a tap on one feed channel tab. It switches the owning FeedFragment2 to that channel,
 * gives the tapped tab the selected background, and logs a "feed_tab" analytics event.
 */
package app.feed;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import com.ev.hoo.R;

public class ChannelClickListener implements View.OnClickListener {
    public final FeedFragment2 owner;
    public final int position;
    public final View view;

    public ChannelClickListener(FeedFragment2 FeedFragment2, int position, View view) {
        this.owner = FeedFragment2;
        this.position = position;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        owner.switchChannel(this.position);
        view.setBackgroundResource(R.drawable.feed_channel_selected_bg);
        Bundle b = new Bundle();
        // This runs after switchChannel, so owner.channels must still hold an entry at this
        // position. The entry's channelId is sent as "feed_category_id".
        b.putString("feed_category_id", owner.channels.get(this.position).channelId);
        AppUtil.logAnalyticsEvent("feed_tab", b);
    }
}
