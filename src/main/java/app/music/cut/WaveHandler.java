/*
 * Handler on the given looper that reacts only to message 2900. It first drops any other queued
 * 2900 messages, so repeated posts lead to one call of AudioWaveRhythm.checkScrollStopped.
 */
package app.music.cut;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ev.vision.music.AudioWaveRhythm;

public class WaveHandler extends Handler {
    public final AudioWaveRhythm waveView;

    public WaveHandler(AudioWaveRhythm waveView, Looper looper) {
        super(looper);
        this.waveView = waveView;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 2900) {
            removeMessages(2900);
            AudioWaveRhythm.checkScrollStopped(waveView);
        }
    }
}
