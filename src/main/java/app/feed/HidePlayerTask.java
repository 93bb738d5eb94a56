/*
 * Runnable posted by FeedPlayerListener. It hides the cover image of FeedFragment2's current view
 * holder when it runs.
 */
package app.feed;

import android.view.View;

public class HidePlayerTask implements Runnable {
    public final FeedPlayerListener fragment;

    public HidePlayerTask(FeedPlayerListener fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.fragment.currentViewHolder.coverImage.setVisibility(View.GONE);
    }
}
