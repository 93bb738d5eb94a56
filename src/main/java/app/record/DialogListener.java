/*
 * Handles the confirm dialog for discarding a recording. Cancel only dismisses it, while confirm
 * releases the audio, resets the recording state, tells the preview that playback has ended and
 * logs the recorded duration as an abandon event.
 */
package app.record;

import android.os.Bundle;

import app.util.AppUtil;

import app.base.PreviewPlaybackListener;
import app.ui.vision.ConfirmDialog;

public class DialogListener implements ConfirmDialog.ConfirmListener {

    public final RecordDialogFragment panel;
    public final ConfirmDialog dialog;

    public DialogListener(RecordDialogFragment panel, ConfirmDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        //取消
        dialog.dismiss();
    }

    @Override
    public void onConfirm() {
        //删除 录音

        AppUtil.releaseAudioResources();

        panel.setRecordingState(false, false);
        if (panel.getCallback() != null) {
            ((PreviewPlaybackListener) panel.getCallback()).onPlaybackEnd();
        }

        // The analytics event carries how long the recording ran before it was discarded.
        Bundle bu = new Bundle();
        bu.putLong("duration", panel.getRecordDuration());
        AppUtil.logAnalyticsEvent("event_rec_abandon", bu);
    }
}
