/*
 * Tracks ExoPlayer events on the preview screen. When playback becomes ready, it may log a
 * wait-time analytics event, then sets the preparing flag and hides the spinner and cover. An
 * error clears the flag. While the flag is true, the bitmap callback, bitmap task and message
 * handler skip showing the cover or reloading the video. The other callbacks are empty.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import app.util.AppUtil;

import com.ev.vision.activity.VideoPreviewActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class PreviewPlayerListener implements Player.EventListener {

    public final VideoPreviewActivity activity;

    public PreviewPlayerListener(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3: the player is ready to play
        if (playbackState == 3) {
            // The event needs a recorded create time, no local path, no existing local file and a
            // visible spinner. The duration is now minus create time, so 5000 ms after creation it
            // logs 5000.
            if (VideoPreviewActivity.getCreateTime(activity) > 0L
                    && VideoPreviewActivity.getLocalPath(activity) == null
                    && !VideoPreviewActivity.isLocalFileExists(activity)
                    && VideoPreviewActivity.getLoadingSpinner(activity) != null
                    && VideoPreviewActivity.getLoadingSpinner(activity).getVisibility() == View.VISIBLE) {
                Bundle bundle = new Bundle();
                bundle.putLong("param_page_duration", System.currentTimeMillis() - VideoPreviewActivity.getCreateTime(activity));
                bundle.putString("param_template_id", VideoPreviewActivity.getTemplate(activity).id);
                AppUtil.logAnalyticsEvent("event_preview_waitting", bundle);
            }
            VideoPreviewActivity.setPreparing(activity, true);
            // The spinner and cover are used here without null checks, so both must exist once the
            // player can reach the ready state.
            VideoPreviewActivity.getLoadingSpinner(activity).setVisibility(View.GONE);
            VideoPreviewActivity.getCoverImage(activity).setVisibility(View.GONE);
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Clearing the flag lets a later bitmap show the cover again and lets message 1002 load
        // the video again.
        VideoPreviewActivity.setPreparing(activity, false);
    }
}
