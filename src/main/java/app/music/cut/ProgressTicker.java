/*
 * Runs on the dialog's scheduler thread every 200 ms to loop playback inside the selected window
 * and move the wave view's progress marker. A position before the window start is pushed forward
 * to it. At or past the start plus the clip length, the marker is filled and playback jumps back
 * to the start. Otherwise progress is the fraction of the clip already played.
 */
package app.music.cut;

public class ProgressTicker implements Runnable {
    public final AudioCutDialog cutDialog;

    public ProgressTicker(AudioCutDialog dialog) {
        this.cutDialog = dialog;
    }

    @Override
    public void run() {
        // Stops doing anything once onDestroy has released and cleared the player.
        if (AudioCutDialog.getPlayer(cutDialog) != null) {
            long currentPosition = AudioCutDialog.getPlayer(cutDialog).getCurrentPosition();
            // keep the playhead within the trimmed section
            if (currentPosition < AudioCutDialog.getStartPosition(cutDialog)) {
                AudioCutDialog.getPlayer(cutDialog).seekTo((int) AudioCutDialog.getStartPosition(cutDialog));
                return;
            }
            if (currentPosition >= AudioCutDialog.getStartPosition(cutDialog) + AudioCutDialog.getAudio(cutDialog).startTime) {
                AudioCutDialog.getWaveView(cutDialog).setProgressRatio(1.0f);
                AudioCutDialog.getPlayer(cutDialog).seekTo((int) AudioCutDialog.getStartPosition(cutDialog));
            } else {
                // The wave view exists only after onCreateDialog, so early ticks stop here.
                if (AudioCutDialog.getWaveView(cutDialog) == null) {
                    return;
                }
                // e.g. a start of 15000, a length of 30000 and a position of 30000 give (30000 -
                // 15000) / 30000 = 0.5.
                float progress = ((float) (currentPosition - AudioCutDialog.getStartPosition(cutDialog))) / AudioCutDialog.getAudio(cutDialog).startTime;
                AudioCutDialog.getWaveView(cutDialog).setProgressRatio(progress);
            }
        }
    }
}
