package app.feed;

import android.view.View;

import com.google.android.exoplayer2.video.VideoListener;

/**
 * First-frame callback for FeedFragment's player.
 */
public class ShareLoadListener implements VideoListener {
    public final FeedFragment fragment;

    public ShareLoadListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRenderedFirstFrame() {
        // While the page is not shown, the flag is set and the rest is deferred.
        if (!FeedFragment.getAutoPlay(fragment)) {
            FeedFragment.passThrough(fragment, true);
            return;
        }
        FeedFragment.resetPlayProgress(fragment);
        FeedFragment.getLoadingVideo(fragment).setVisibility(View.GONE);
        FeedFragment.handleFirstFrame(fragment);
    }

}
