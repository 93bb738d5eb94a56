/*
 * Runs scroll-stop checks on the supplied looper. On message 2900 it first drops any further 2900
 * messages already queued, so a queued burst yields one checkScrollStopped call.
 */
package app.record;

import com.ev.vision.record.AudioWaveRhythm;

public class RhythmHandler extends android.os.Handler {
    public final AudioWaveRhythm rhythm;

    public RhythmHandler(AudioWaveRhythm rhythm, android.os.Looper looper) {
        super(looper);
        this.rhythm = rhythm;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        if(msg.what == 2900) {
            this.removeMessages(2900);
            AudioWaveRhythm.checkScrollStopped(rhythm);
        }
    }
}
