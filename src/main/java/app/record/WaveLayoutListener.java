/*
 * One-shot layout hook: after the next global layout it refreshes the rhythm's highlight, then
 * unregisters itself from the container's observer so later layouts do not repeat it.
 */
package app.record;

import com.ev.vision.record.AudioWaveRhythm;

public class WaveLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    public final AudioWaveRhythm rhythm;

    public WaveLayoutListener(AudioWaveRhythm rhythm) {
        this.rhythm = rhythm;
    }

    @Override
    public final void onGlobalLayout() {
        AudioWaveRhythm.refreshHighlight(rhythm);
        AudioWaveRhythm.containerOf(rhythm).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
