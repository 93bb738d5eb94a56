/*
 * Time curve that rises from 0 to 1 over the first third of the input, then falls back to 0.
 * Inputs outside 0..1 give 0.
 */
package app.ui.vision;

import android.animation.TimeInterpolator;

public class BounceInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        float time = input * 6;
        if (time >= 0 && time < (1 - 0.6666666f) * 6) {
            float period = (1.0f / 3) * 6;
            return (float)(Math.sin((time - period / 2.0f - 0) * (3.1416f / period)) * 0.5f + 0.5);
        } else if (time >= (1 - 0.6666666f) * 6 && time < 6) {
            float period = 0.6666666f * 6;
            return (float)(Math.pow((Math.sin((time - 2.6666667f * 6 / 2.0f - 0) * (3.1416f / period)) * 0.5f + 0.5), 2));
        }
        return 0.0f;
    }
}
