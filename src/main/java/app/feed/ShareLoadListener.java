package app.feed;

import android.view.View;

/**
 * First-frame callback for FeedFragment's player.
 */
public class ShareLoadListener implements c.h.a.b.n.t {
    public final FeedFragment fragment;

    public ShareLoadListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b() {
        // When the frame is not ready yet, the flag is set and the rest is deferred.
        if (!FeedFragment.isFirstFrameReady(fragment)) {
            FeedFragment.passThrough(fragment, true);
            return;
        }
        FeedFragment.showPlayProgress(fragment);
        FeedFragment.getLoadingVideo(fragment).setVisibility(View.GONE);
        FeedFragment.handleFirstFrame(fragment);
    }

    @Override
    public void a(int width, int height) {
        c.h.a.b.n.s.a(this, width, height);
    }

    @Override
    public void a(int width, int height, int unApplyDegree, float pixelAspectRatio) {
        c.h.a.b.n.s.a(this, width, height, unApplyDegree, pixelAspectRatio);
    }

}
