/*
 * Runnable for FeedFragment2 that turns swiping back on for the main activity's view pager when it
 * runs.
 */
package app.feed;

public class EnableScrollTask implements Runnable {
    public final FeedFragment2 fragment;

    public EnableScrollTask(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        FeedFragment2.getMainActivity(fragment).getViewPager().setCanScroll(true);
    }
}
