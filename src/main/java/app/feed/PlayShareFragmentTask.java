/*
 * Runnable for FeedFragment. When Constants.screenWidth equals 1 and a current item exists, it
 * logs a "feed_play" event with that item's id. It then hides the current holder's cover image
 * whether or not the event was logged.
 */
package app.feed;

import android.view.View;

import app.model.Constants;
import app.feed2.FeedRequestManager;

public class PlayShareFragmentTask implements Runnable {
    public final FeedFragment fragment;

    public PlayShareFragmentTask(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (Constants.screenWidth == 1) {
            if (FeedFragment.getCurrentItem(fragment) != null) {
                FeedRequestManager.getInstance().logEvent("feed_play", FeedFragment.getCurrentItem(fragment).id);
            }
        }
        fragment.currentHolder.coverImage.setVisibility(View.GONE);
    }
}
