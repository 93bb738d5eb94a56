package app.feed;

/**
 * Pull-to-refresh: stops playback and reloads the list from the start.
 */
public class FeedPageListener implements c.k.a.b.f.c_2 {
    public final FeedFragment2 fragment;

    public FeedPageListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(c.k.a.b.a.h_2 holder) {
        if (FeedFragment2.player != null) {
            FeedFragment2.player.b(false);
        }
        // -1 marks no page as playing until the new list arrives.
        FeedFragment2.setPlayingIndex(fragment, -1);
        FeedFragment2.setNeedsRefresh(fragment, true);
        // Skipped during a channel switch, which issues its own request.
        if (!FeedFragment2.isScrollingToChannel(fragment)) {
            if (FeedFragment2.getSelectedChannel(fragment) >= 0 && fragment.channels.size() > FeedFragment2.getSelectedChannel(fragment)) {
                fragment.requestFeedList(fragment.channels.get(FeedFragment2.getSelectedChannel(fragment)).channelId);
            } else {
                fragment.loadFeeds();
            }
        }
    }

}
