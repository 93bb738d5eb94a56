/*
 * Turns each amplitude sample from the recorder into a waveform bar update and posts it to the
 * dialog's progress handler. It also releases the audio resources once the recording time passes
 * the dialog's duration.
 */
package app.record;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.util.AppUtil;

import app.net.AmplitudeListener;

import com.ev.hoo.R;

public class AudioRecordCallback implements AmplitudeListener {
    public final RecordDialogFragment panel;

    public AudioRecordCallback(RecordDialogFragment panel) {
        this.panel = panel;
    }

    @Override
    public void onAmplitude(long timeFresh, double amplitude) {

        Log.d("vision_tag", "onAudioRecord cut start" + timeFresh + "===" + amplitude);

        panel.setRecordDuration(timeFresh);
        // One bar per 300 units of time. The long is cast to int before dividing, so 3000 gives
        // count 10.
        int count = (int) timeFresh / 300;
        // Bar height scales (25 + amplitude) by the 20dp size over 115. With that size at 40 px,
        // amplitude 32.5 gives 57.5 * 40 / 115 = 20.
        int i = (int) ((25.0 + amplitude) * panel.getHostContext().getResources().
                getDimensionPixelSize(R.dimen.size_20dp) / 115.0);

        int x1 = panel.getHostContext().getResources().
                getDimensionPixelSize(R.dimen.size_5dp) + panel.getHostContext().getResources().
                getDimensionPixelSize(R.dimen.size_2dp) * count;
        // Scroll target: with 5dp = 10 px, 2dp = 4 px, 1dp = 2 px and count 10, x1 = 10 + 40 = 50
        // and x2 = 50 + 4 * 9 = 86.
        int x2 = x1 + panel.getHostContext().getResources().
                getDimensionPixelSize(R.dimen.size_1dp) * 2 * (count - 1);

        Log.d("vision_tag", "onAudioRecord cut start" + timeFresh + "===" + amplitude + "===count：" + count + "====height:"
                + i + "=====x:" + x2);

        Message msg = panel.getProgressHandler().obtainMessage();
        // ProgressHandler acts only on code 1111 and reads the four keys set below.
        msg.what = 1111;

        Bundle bu = new Bundle();
        bu.putInt("height", i);
        bu.putInt("offsetX", x2);
        bu.putInt("count", count);
        bu.putLong("duration", timeFresh);
        msg.setData(bu);
        panel.getProgressHandler().sendMessage(msg);
        // releaseAudioResources() is called only once the time is strictly past the duration, while ProgressHandler
        // stops at equality.
        if (timeFresh > panel.getDuration()) {

            AppUtil.releaseAudioResources();

        }
    }
}
