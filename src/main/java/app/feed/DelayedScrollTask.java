/*
 * Runnable posted by ScrollLayoutListener. When run, it selects the fragment's initialIndex page
 * through FeedFragment.onPageSelected.
 */
package app.feed;

public class DelayedScrollTask implements Runnable {
    public final ScrollLayoutListener owner;

    public DelayedScrollTask(ScrollLayoutListener scrollLayoutListener) {
        this.owner = scrollLayoutListener;
    }

    @Override
    public void run() {
        FeedFragment.onPageSelected(owner.fragment, owner.fragment.initialIndex);
    }
}
