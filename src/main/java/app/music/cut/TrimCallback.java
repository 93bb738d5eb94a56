/*
 * Receives the outcome of an ffmpeg trim for an AudioCutDialog and closes the dialog. On success
 * it marks the dialog as chosen, saves the start offset into audio.endTime and the output path
 * into audio.md5, then passes the track to onSelect. On failure it reports onCancel. It uses
 * dismissAllowingStateLoss so dismissal still works if the result arrives after the host has saved
 * its state.
 */
package app.music.cut;

import android.util.Log;

import lib.ffmpeg.core.AudioTaskCallback;

public class TrimCallback extends AudioTaskCallback {
    public final AudioCutDialog owner;

    public TrimCallback(AudioCutDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onProgress(String message) {
        Log.d("vision_tag", "audio cut onProgress " + message);
    }

    @Override
    public void onFailure(String message) {
        if (AudioCutDialog.getListener(owner) != null) {
            AudioCutDialog.getListener(owner).onCancel();
        }
        // Skipped once onDismiss or onDestroy has run.
        if (!AudioCutDialog.isFinished(owner)) {
            owner.dismissAllowingStateLoss();
        }
        Log.d("vision_tag", "audio cut onFailure " + message);
    }

    @Override
    public void onSuccess(String message) {
        // Set before dismissing so that onDismiss does not send onCancel as well.
        AudioCutDialog.setChosen(owner, true);
        if (AudioCutDialog.getListener(owner) != null) {
            // The track's fields are written only when a listener exists to receive them.
            AudioCutDialog.getAudio(owner).endTime = AudioCutDialog.getStartPosition(owner);
            AudioCutDialog.getAudio(owner).md5 = AudioCutDialog.getSelectedPath(owner);
            AudioCutDialog.getListener(owner).onSelect(AudioCutDialog.getAudio(owner));
        }
        if (!AudioCutDialog.isFinished(owner)) {
            owner.dismissAllowingStateLoss();
        }
        Log.d("vision_tag", "audio cut onSuccess " + message);
    }

    @Override
    public void onStart() {
        Log.d("vision_tag", "audio cut start");
    }
}
