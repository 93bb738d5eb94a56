/*
 * Reacts to a finished volume-change cut job by showing the new level and replaying the changed
 * audio file. Failure, progress and start are only logged.
 */
package app.record;

import android.util.Log;
import android.view.View;

import app.base.PreviewPlaybackListener;

import lib.ffmpeg.core.AudioTaskCallback;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

public class CutCompleteListener extends AudioTaskCallback {

    public final RecordDialogFragment panel;
    public final int index;

    public CutCompleteListener(RecordDialogFragment panel, int index) {
        this.panel = panel;
        this.index = index;
    }

    @Override
    public void onFailure(String failureMessage) {

        Log.d("vision_tag", "audio cut onFailure " + failureMessage);
    }

    @Override
    public void onProgress(String progressMessage) {
        Log.d("vision_tag", "audio cut onProgress " + progressMessage);
    }

    @Override
    public void onSuccess(String message) {

        panel.getVolumeLoading().setVisibility(View.GONE);
        panel.setVolumeLevel(index);
        // The current player is stopped, released and nulled, and needPrepare is set, before
        // startPlayback gets the changed file, so the old player is freed before the new audio
        // plays.
        if (panel.getMediaPlayer() != null) {
            panel.getMediaPlayer().stop();
            panel.getMediaPlayer().release();
            panel.setMediaPlayer(null);
        }
        panel.setNeedPrepare(true);
        if (panel.getCallback() != null) {

            // The callback must be a PreviewPlaybackListener or this cast throws. The preview is
            // rewound to the start before the changed audio plays.
            PreviewPlaybackListener listener = (PreviewPlaybackListener) panel.getCallback();
            if (VideoRealTimePreviewActivity.getPreviewPlayer(listener.activity) != null) {
                VideoRealTimePreviewActivity.getPreviewPlayer(listener.activity).seek(0);
            }
        }

        panel.startPlayback(panel.getChangeFile().getAbsolutePath());


        Log.d("vision_tag", "audio cut onSuccess " + message);
    }

    @Override
    public void onStart() {

        Log.d("vision_tag", "audio cut start");
    }
}
