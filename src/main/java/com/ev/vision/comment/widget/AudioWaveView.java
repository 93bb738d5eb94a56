/*
 * Builds a row of thin bars that stands for audio, either as a fixed pattern or scaled to a live
 * volume. Each updateWave call removes the old bars and inflates new ones, so callers can redraw
 * it every time a new volume reading arrives.
 */
package com.ev.vision.comment.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ev.hoo.R;

public class AudioWaveView extends LinearLayout {

    public Context context;
    public final int barMaxHeight;
    public final int barMinHeight;
    public int barWidth;
    public int barMargin;
    public final int ratioCount;
    public static final float[] BAR_RATIOS = {0.5f, 0.5f, 0.5f, 0.5f, 1f, 0.5f, 0.5f, 1f, 0.5f, 0.5f, 1f, 0.5f,
            0.5f, 0.5f, 1f, 0.5f, 0.5f, 0.5f, 1f, 0.5f, 0.5f, 1f};

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        ratioCount = BAR_RATIOS.length;
        // Bar sizes come from dimension resources, so they are already in pixels for the device.
        barMaxHeight = this.context.getResources().getDimensionPixelSize(R.dimen.size_15dp);
        barMinHeight = this.context.getResources().getDimensionPixelSize(R.dimen.size_3dp);
        barWidth = this.context.getResources().getDimensionPixelSize(R.dimen.size_2dp);
        barMargin = this.context.getResources().getDimensionPixelSize(R.dimen.size_1dp);
    }

    /**
     * Holds the value from the last stage-2 call; other stages leave it unchanged.
     */
    public int volumeHeight;

    // stage 1 draws 20 fixed bars, other stages 10; stage 2 sizes them randomly from the volume
    public void updateWave(int stage, float volume) {
        int barCount = stage == 1 ? 20 : 10;
        if (stage == 2) {
            // Volume is capped at 80. Example: with barMaxHeight 30 px and volume 40, volumeHeight
            // is 15 px; a volume of 120 gives the full 30 px.
            if (volume > 80) volume = 80;
            volumeHeight = (int) ((volume / 80f) * barMaxHeight);
        }
        removeAllViews();
        for (int i = 0; i < barCount; i++) {
            View barView = LayoutInflater.from(context).inflate(R.layout.comment_audio_wave_item, null);
            // Outside stage 2 the heights follow BAR_RATIOS, which has 22 entries, so 20 bars
            // never wrap and the same pattern is drawn every time.
            int height = (int) (barMaxHeight * BAR_RATIOS[i % ratioCount]);
            if (stage == 2) {
                double ratio = Math.random();
                // Each bar gets a random height from barMinHeight up to volumeHeight +
                // barMinHeight, so even silence keeps visible bars.
                height = (int) (volumeHeight * ratio) + barMinHeight;
            }
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(barWidth, height);
            llp.leftMargin = llp.rightMargin = barMargin;
            llp.gravity = Gravity.CENTER;
            // Only stage 2 recolours the bars red; mutate keeps that colour off other bars that
            // share the background.
            if (stage == 2 && barView.getBackground() != null && barView.getBackground() instanceof GradientDrawable) {
                GradientDrawable drawable = (GradientDrawable) barView.getBackground();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColor(0xffff2d47);
                }
            }
            addView(barView, llp);
        }
    }
}
