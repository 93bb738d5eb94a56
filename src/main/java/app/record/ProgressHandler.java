/*
 * Applies the waveform updates that AudioRecordCallback posts as message 1111. It adds the bar at
 * the given count and height, scrolls the wave to the offset, shows elapsed over total time, and
 * stops recording once elapsed reaches the duration.
 */
package app.record;

import android.util.Log;

import app.util.AppUtil;

public class ProgressHandler extends android.os.Handler {

    public final RecordDialogFragment panel;

    public ProgressHandler(RecordDialogFragment panel) {
        this.panel = panel;
    }

    @Override
    public void handleMessage(android.os.Message msg) {

        // Messages with any other code are ignored.
        if (msg.what == 1111) {

            int height = msg.getData().getInt("height");
            int offsetX = msg.getData().getInt("offsetX");
            int count = msg.getData().getInt("count");
            long duration = msg.getData().getLong("duration");

            Log.d("vision_tag", "audio update" + (Integer) msg.obj + "==" + msg.arg1 + "====" + msg.arg2);
            panel.getWaveView().showItem(count, height);

            panel.getWaveView().smoothScrollTo(offsetX, 0);

            panel.getTimeText().setText(AppUtil.formatDuration(duration) + "/" + AppUtil.formatDuration(panel.getDuration()));

            if (duration >= panel.getDuration()) {

                panel.stopRecordFor();

            }
        }
    }
}
