/*
 * One-shot layout listener: after a global layout pass it refreshes the wave view's colors. It
 * then removes itself from the bar container's observer so later layouts do not repeat the
 * refresh.
 */
package app.music.cut;

import android.view.ViewTreeObserver;

import com.ev.vision.music.AudioWaveRhythm;

public class WaveLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final AudioWaveRhythm waveView;

    public WaveLayoutListener(AudioWaveRhythm waveView) {
        this.waveView = waveView;
    }

    @Override
    public final void onGlobalLayout() {
        AudioWaveRhythm.refreshColors(waveView);
        AudioWaveRhythm.getBarContainer(waveView).getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
