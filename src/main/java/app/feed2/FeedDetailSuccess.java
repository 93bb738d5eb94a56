/*
 * Main-thread runnable that delivers a parsed video to the detail listener. It skips the call if
 * either the video or the listener is null, and swallows exceptions the listener throws.
 */
package app.feed2;

import app.feed.model.FeedVideo;

public class FeedDetailSuccess implements Runnable {
    public final FeedDetailCallback owner;
    public final FeedVideo feed;

    public FeedDetailSuccess(FeedDetailCallback owner, FeedVideo feed) {
        this.owner = owner;
        this.feed = feed;
    }

    @Override
    public void run() {
        try {
            if (feed != null && owner.listener != null) {
                owner.listener.onSuccess(feed);
            }
        } catch (Exception e) {
        }
    }
}
