/*
 * Runs HomeFragment.showGuideIfNeeded for one fragment, so the check can be posted to a view's
 * message queue.
 */
package app.channel.tab;

public class GuideRunnable implements Runnable {
    private final HomeFragment fragment;

    public GuideRunnable(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        HomeFragment.showGuideIfNeeded(fragment);
    }
}
