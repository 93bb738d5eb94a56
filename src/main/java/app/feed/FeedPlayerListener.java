/*
 * Listens to the shared ExoPlayer for FeedFragment2. It logs analytics when playback fails. Once
 * playback is actually running, it hides the download progress and, 200 ms later, the current
 * item's cover image. It also counts replays each time the looping video wraps around. Through the
 * repeated flag, the first wrap only arms the counter and each later wrap increments it.
 */
package app.feed;

import android.os.Bundle;
import android.os.Handler;

import app.util.AppUtil;

import common.support.logging.util.LogHelper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Player events for FeedFragment2; the other callbacks keep their defaults.
 */
public class FeedPlayerListener implements Player.EventListener {
    public final FeedFragment2 fragment;

    public FeedPlayerListener(FeedFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Bundle bundle = new Bundle();
        // The feed id is added only when the playing index is within feedList. Otherwise, for
        // example at index -1 after a refresh, the event goes out with an empty bundle.
        if (fragment.feedList != null &&
                fragment.feedList.size() > FeedFragment2.getPlayingIndex(fragment) &&
                FeedFragment2.getPlayingIndex(fragment) >= 0) {
            bundle.putString("feed_id", fragment.feedList.get(FeedFragment2.getPlayingIndex(fragment)).id);
        }
        AppUtil.logAnalyticsEvent("feed_video_play_fail", bundle);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: player is ready
        if (playbackState == 3 && playWhenReady) {
            // HidePlayerTask reads fragment.currentViewHolder when it runs, 200 ms later, not at
            // this point.
            new Handler().postDelayed(new HidePlayerTask(this), 200L);
            FeedFragment2.hideDownloadProgress(fragment);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        LogHelper.logInt("AnalyticsListener======onPositionDiscontinuity", reason, "vision_tag");
        // 0: playback moved on to the next period (the video looped)
        if (reason == 0) {
            if (FeedFragment2.isRepeated(fragment)) {
                FeedFragment2.incrementPlayCount(fragment);
            }
            FeedFragment2.setRepeated(fragment, true);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

}
