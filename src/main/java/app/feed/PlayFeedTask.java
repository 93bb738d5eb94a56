/*
 * Runnable for FeedFragment2. When Constants.screenWidth equals 1 and a current feed exists, it
 * logs a "feed_play" event with that feed's id. It then hides the current view holder's cover
 * image whether or not the event was logged.
 */
package app.feed;

import android.view.View;

import app.model.Constants;
import app.feed2.FeedRequestManager;

public class PlayFeedTask implements Runnable {
    public final FeedFragment2 fragment;

    public PlayFeedTask(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (Constants.screenWidth == 1) {
            if (FeedFragment2.currentFeedOf(fragment) != null) {
                FeedRequestManager.getInstance().logEvent("feed_play", FeedFragment2.currentFeedOf(fragment).id);
            }
        }
        fragment.currentViewHolder.coverImage.setVisibility(View.GONE);
    }
}
