package app.feed2;

import java.util.List;

/**
 * Main-thread runnable that passes the parsed channels, videos and hasMore flag to the list
 * listener. There is no null check, so a null listener throws inside the try and is silently
 * swallowed.
 */
public class FeedListSuccess implements Runnable {
    public final FeedListCallback owner;
    public final List channels;
    public final List videos;
    public final boolean hasMore;

    public FeedListSuccess(FeedListCallback owner, List channels, List videos, boolean hasMore) {
        this.owner = owner;
        this.channels = channels;
        this.videos = videos;
        this.hasMore = hasMore;
    }

    @Override
    public void run() {
        try {
            owner.listener.onSuccess(channels, videos, hasMore);
        } catch (Exception e) {
        }
    }
}
