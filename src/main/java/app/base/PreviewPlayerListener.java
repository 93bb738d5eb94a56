package app.base;

import android.os.Bundle;
import android.view.View;

import lib.util.AppUtil;

import c.h.a.b.J;
import c.h.a.b.L;
import c.h.a.b.M;
import c.h.a.b.W;

import com.ev.vision.activity.VideoPreviewActivity;
import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Player listener for the preview screen; ready sets the preparing flag true and an error clears
 * it.
 */
public class PreviewPlayerListener implements L.b_2 {

    public final VideoPreviewActivity activity;

    public PreviewPlayerListener(VideoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 3: the player is ready to play
        if (playbackState == 3) {
            // The wait is logged only when playback came from the network, with no local path or
            // file, and the spinner still visible.
            if (VideoPreviewActivity.getCreateTime(activity) > 0L
                    && VideoPreviewActivity.getLocalPath(activity) == null
                    && !VideoPreviewActivity.isLocalFileExists(activity)
                    && VideoPreviewActivity.getLoadingSpinner(activity) != null
                    && VideoPreviewActivity.getLoadingSpinner(activity).getVisibility() == View.VISIBLE) {
                Bundle bundle = new Bundle();
                bundle.putLong("param_page_duration", System.currentTimeMillis() - VideoPreviewActivity.getCreateTime(activity));
                bundle.putString("param_template_id", VideoPreviewActivity.getTemplate(activity).id);
                AppUtil.logEvent("event_preview_waitting", bundle);
            }
            // This flag blocks late cover bitmaps and reloads in the 1002 handler.
            VideoPreviewActivity.setPreparing(activity, true);
            VideoPreviewActivity.getLoadingSpinner(activity).setVisibility(View.GONE);
            VideoPreviewActivity.getCoverImage(activity).setVisibility(View.GONE);
        }
    }

    @Override
    public void a(W timeline, Object manifest, int reason) {
        M.a(this, timeline, manifest, reason);
    }

    @Override
    public void a(c.h.a.b.h.D trackGroups, c.h.a.b.j.n trackSelections) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(J playbackParameters) {

    }

    @Override
    public void a() {
        M.a(this);
    }

    @Override
    public void b(int repeatMode) {

    }

    @Override
    public void b(boolean shuffleModeEnabled) {
        M.b(this, shuffleModeEnabled);
    }

    @Override
    public void a(int reason) {
        M.a(this, reason);
    }

    @Override
    public void a(ExoPlaybackException error) {
        // Clearing the flag lets message 1002 reload the video after an error.
        VideoPreviewActivity.setPreparing(activity, false);
    }
}
