/*
 * Reacts to the cut job that produces the combined audio file. On success it hands that file's
 * path to the preview callback and then leaves the recording state; the other callbacks only log.
 */
package app.record;

import android.util.Log;

import app.base.PreviewPlaybackListener;

import lib.ffmpeg.core.AudioTaskCallback;

public class CutListener extends AudioTaskCallback {

    public final RecordDialogFragment panel;

    public CutListener(RecordDialogFragment panel) {
        this.panel = panel;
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
        // The callback is cast to PreviewPlaybackListener, so any other type throws here. With no
        // callback set, only the state is reset.
        if (panel.getCallback() != null) {
            ((PreviewPlaybackListener) panel.getCallback()).onAudioChanged(panel.getComplexFile().getAbsolutePath());
        }
        panel.setRecordingState(false, false);

        Log.d("vision_tag", "audio cut onSuccess " + message);
    }

    @Override
    public void onStart() {
        Log.d("vision_tag", "audio cut start");
    }

    @Override
    public void onFinish() {
        Log.d("vision_tag", "audio cut onFinish");
    }
}
