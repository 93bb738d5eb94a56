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
 * Player events for FeedFragment2; unhandled callbacks go to the default M implementations.
 */
public class FeedPlayerListener implements L.b_2 {
    public final FeedFragment2 fragment;

    public FeedPlayerListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(ExoPlaybackException error) {
        Bundle bundle = new Bundle();
        // The failing feed id is added only when the playing index is within feedList.
        if (fragment.feedList != null &&
                fragment.feedList.size() > FeedFragment2.getPlayingIndex(fragment) &&
                FeedFragment2.getPlayingIndex(fragment) >= 0) {
            bundle.putString("feed_id", fragment.feedList.get(FeedFragment2.getPlayingIndex(fragment)).id);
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
            new Handler().postDelayed(new HidePlayerTask(this), 200L);
            FeedFragment2.resetDownloadProgress(fragment);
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
            if (FeedFragment2.isRepeated(fragment)) {
                FeedFragment2.incrementPlayCount(fragment);
            }
            FeedFragment2.setRepeated(fragment, true);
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
