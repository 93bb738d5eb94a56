package app.feed;

import android.view.View;

/**
 * First-frame callback for FeedFragment2's player.
 */
public class FeedLoadListener implements c.h.a.b.n.t {
    public final FeedFragment2 fragment;

    public FeedLoadListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void b() {
        // If the page is not visible yet, the first frame is recorded to report later instead of
        // handled now.
        if (!FeedFragment2.isUserVisible(fragment)) {
            FeedFragment2.setNeedsFrameReport(fragment, true);
            return;
        }
        FeedFragment2.resetPlayProgress(fragment);
        FeedFragment2.getLoadingProgress(fragment).setVisibility(View.GONE);
        FeedFragment2.triggerFirstFrame(fragment);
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
