/*
 * Runnable that, when run, asks FeedFragment2 to scroll the channel tab at the stored position
 * into view.
 */
package app.feed;

public class ScrollToPositionTask implements Runnable {
    public final FeedFragment2 fragment;
    public final int position;

    public ScrollToPositionTask(FeedFragment2 fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void run() {
        FeedFragment2.scrollChannelIntoView(fragment, position);
    }

}
