/*
 * Tracks ExoPlayer events on the new preview screen. When playback becomes ready, it may log a
 * wait-time analytics event, then sets the ready flag and hides the loading view and cover image.
 * On error it clears the ready flag and logs a failure event, adding the template id when known.
 * The bitmap callback, bitmap task and message handler all check this ready flag, so it decides
 * whether the cover and the network toast still appear. The remaining callbacks are empty.
 */
package app.base;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.util.AppUtil;

import com.ev.vision.activity.VideoNewPreviewActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public class NewPreviewPlayerListener implements Player.EventListener {

    public final VideoNewPreviewActivity activity;

    public NewPreviewPlayerListener(VideoNewPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Log.d("vision_tag", "VideoNewPreviewActivity==onPlayerStateChanged = " + playWhenReady + playbackState);
        // 3: the player is ready to play
        if (playbackState == 3) {
            // The wait event is logged only when a page start time was recorded, no material path
            // is set and the loading view is still visible. param_page_duration is now minus
            // start, so a start at 1000 with now at 3500 gives 2500 ms.
            if (VideoNewPreviewActivity.getPageStartTime(activity) > 0L
                    && VideoNewPreviewActivity.getMaterialPath(activity) == null
                    && VideoNewPreviewActivity.getLoadingView(activity) != null
                    && VideoNewPreviewActivity.getLoadingView(activity).getVisibility() == View.VISIBLE) {
                Bundle bundle = new Bundle();
                bundle.putLong("param_page_duration", System.currentTimeMillis() - VideoNewPreviewActivity.getPageStartTime(activity));
                bundle.putString("param_template_id", VideoNewPreviewActivity.getTemplate(activity).id);
                AppUtil.logAnalyticsEvent("event_preview_waitting", bundle);
            }
            VideoNewPreviewActivity.setReady(activity, true);
            // The loading view and cover are used here without null checks, so both must exist
            // when the ready state arrives.
            VideoNewPreviewActivity.getLoadingView(activity).setVisibility(View.GONE);
            VideoNewPreviewActivity.getCoverImage(activity).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        VideoNewPreviewActivity.setReady(activity, false);
        Bundle bundle = new Bundle();
        // The template id is added only when both the template and its id are non-null; otherwise
        // an empty bundle is logged.
        if (VideoNewPreviewActivity.getTemplate(activity) != null && VideoNewPreviewActivity.getTemplate(activity).id != null) {
            bundle.putString("param_template_id", VideoNewPreviewActivity.getTemplate(activity).id);
        }
        AppUtil.logAnalyticsEvent("event_preview_fail", bundle);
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

}
