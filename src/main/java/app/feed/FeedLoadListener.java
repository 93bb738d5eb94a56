/*
 * Reacts to the player's first rendered frame for FeedFragment2. If the fragment is not visible to
 * the user, it only records that a frame report is pending. Otherwise it shows play progress,
 * hides the loading spinner and notifies the fragment.
 */
package app.feed;

import android.view.View;

import com.google.android.exoplayer2.video.VideoListener;

public class FeedLoadListener implements VideoListener {
    public final FeedFragment2 fragment;

    public FeedLoadListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRenderedFirstFrame() {
        if (!FeedFragment2.isUserVisible(fragment)) {
            FeedFragment2.setNeedsFrameReport(fragment, true);
            return;
        }
        FeedFragment2.showPlayProgress(fragment);
        FeedFragment2.getLoadingProgress(fragment).setVisibility(View.GONE);
        FeedFragment2.notifyRenderedFirstFrame(fragment);
    }

}
