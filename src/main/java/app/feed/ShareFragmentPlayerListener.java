package app.feed;

import android.os.Bundle;
import android.os.Handler;

import b.w.N;

import c.b.b.a.LogHelper;
import c.h.a.b.J;
import c.h.a.b.L;
import c.h.a.b.M;
import c.h.a.b.W;
import c.h.a.b.h.D;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Player events for FeedFragment; unhandled callbacks go to the default M implementations.
 */
public class ShareFragmentPlayerListener implements L.b_2 {
    public final FeedFragment fragment;

    public ShareFragmentPlayerListener(FeedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(ExoPlaybackException error) {
        Bundle bundle = new Bundle();
        // The failing feed id is added only when the play position is within feedList.
        if (fragment.feedList != null &&
                fragment.feedList.size() > FeedFragment.getPlayPosition(fragment) &&
                FeedFragment.getPlayPosition(fragment) >= 0) {
            bundle.putString("feed_id", fragment.feedList.get(FeedFragment.getPlayPosition(fragment)).id);
        }
        N.b("feed_video_play_fail", bundle);
    }

    @Override
    public void a() {
        M.a(this);
    }

    @Override
    public void b(int repeatMode) {
        M.b(this, repeatMode);
    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        M.b(this, shuffleModeEnabled);
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 3: player is ready
        if (playbackState == 3 && playWhenReady) {
            // The 200 ms delay keeps the cover up briefly so no blank frame shows.
            new Handler().postDelayed(new HideShareFragmentPlayerTask(this), 200L);
            FeedFragment.hideProgressOf(fragment);
        }
    }

    @Override
    public void a(boolean isLoading) {
        M.a(this, isLoading);
    }

    @Override
    public void a(int reason) {
        LogHelper.logInt("AnalyticsListener======onPositionDiscontinuity", reason, "vision_tag");
        // 0: playback moved on to the next period (the video looped)
        if (reason == 0) {
            // The first loop only sets the flag; each later loop adds to the play count.
            if (FeedFragment.isBuffering(fragment)) {
                FeedFragment.incrementPlayCount(fragment);
            }
            FeedFragment.setBuffering(fragment, true);
        }
    }

    @Override
    public void a(W timeline, Object manifest, int reason) {
        M.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(D trackGroups, c.h.a.b.j.n trackSelections) {

    }

    @Override
    public void a(J playbackParameters) {
        M.a(this, playbackParameters);
    }
}
