/*
 * Draws a horizontally scrollable strip of bars standing for an audio waveform, which the user
 * drags to pick a start point. setScrollRange builds the bars for a given width. refreshBarColors
 * then shades each bar by whether its centre lies outside the cut window, ahead of the playback
 * progress, or behind it. Touch events set the touching and scrolling flags, and
 * checkScrollStopped compares scrollX with lastScrollX to detect the end of scrolling. It then
 * reports the start as a fraction of totalWidth to the range listener. Recoloring runs through the
 * main-looper handler or after layout.
 */
package com.ev.vision.music;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.music.cut.AudioCutDialog;
import app.music.cut.WaveLayoutListener;
import app.music.cut.WaveHandler;
import app.net.ScreenUtils;

import com.ev.hoo.R;

public class AudioWaveRhythm extends HorizontalScrollView
{
    /**
     * Height factors applied to barWidthBase; bar i uses entry i modulo the array length, so the
     * pattern repeats along the strip.
     */
    public static final float[] BAR_HEIGHTS;
    public int barCount;
    public int barMargin;
    public LinearLayout barContainer;
    public Context context;
    public int barWidth;
    public int barWidthBase;
    public int startOffset;
    public int totalWidth;
    /**
     * Fraction of the cut window, measured from its left edge, drawn as already played;
     * checkScrollStopped resets it to 0.
     */
    public float progressRatio;
    /**
     * Scroll position seen on the last check; an unchanged value while scrolling is set means
     * scrolling has ended.
     */
    public int lastScrollX;
    public RangeChangeListener rangeListener;
    /**
     * Set while a finger is down; scrolling is set when the touch ends and cleared once the
     * position stops changing.
     */
    public boolean touching;
    public boolean scrolling;
    /**
     * Inset in pixels on each side of the screen that bounds the cut window, also added as extra
     * outer margin on the first and last bars.
     */
    public int cutAreaPadding;
    /**
     * Makes the first recolor that finds bars scroll to startOffset, once.
     */
    public boolean firstLayout;

    public Handler handler;

    public int screenWidth;

    public final int sampleCount;


    public AudioWaveRhythm(final Context context) {
        this(context, null);
    }

    public AudioWaveRhythm(final Context context, final AttributeSet set) {
        this(context, set, 0);
    }

    public AudioWaveRhythm(final Context context, final AttributeSet set, final int n)
    {
        super(context, set, n);
        firstLayout = true;
        handler = new WaveHandler(this, Looper.getMainLooper());
        this.context = context;
        // Fixed to the table length and used as the modulus when picking bar heights.
        sampleCount = AudioWaveRhythm.BAR_HEIGHTS.length;
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Bar heights are fractions of this 66 dp base, so a factor of 0.5 gives a 33 dp bar.
        barWidthBase = ScreenUtils.dpToPx(66);
        barWidth = this.context.getResources().getDimensionPixelSize(R.dimen.size_4dp);
        barMargin = this.context.getResources().getDimensionPixelSize(R.dimen.size_1dp);
        cutAreaPadding = this.context.getResources().getDimensionPixelSize(R.dimen.audio_cut_area_padding);
        // Holds the bars as the single child a HorizontalScrollView allows, with wrapped width so
        // it can grow wider than the screen.
        this.barContainer = new LinearLayout(context);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = 19;
        this.barContainer.setBackgroundColor(0);
        this.addView(this.barContainer, layoutParams);
    }

    public static void refreshColors(final AudioWaveRhythm rhythm) {
        rhythm.refreshBarColors();
    }

    public static LinearLayout getBarContainer(final AudioWaveRhythm rhythm) {
        return rhythm.barContainer;
    }

    // Once the scroll position stops changing after a touch, resets the progress and reports the start ratio.
    public static void checkScrollStopped(final AudioWaveRhythm rhythm) {
        final int scrollX = rhythm.getScrollX();
        final boolean stopped;
        // A stop is recognized only after a touch has ended (scrolling set) and two checks in a
        // row see the same scrollX; otherwise the new position is recorded for the next check.
        if (rhythm.scrolling && scrollX == rhythm.lastScrollX) {
            Log.d("vision_tag", "scroll stoped ------------");
            stopped = true;
        }
        else {
            rhythm.lastScrollX = scrollX;
            stopped = false;
        }
        if (stopped) {
            rhythm.progressRatio = 0.0f;
            rhythm.handler.sendEmptyMessage(2900);
            rhythm.scrolling = false;
            if (rhythm.rangeListener != null) {
                // Example: scrollX 301, barMargin 1 and totalWidth 1200 give left 300 and ratio
                // 0.25; the floor of 1 on total avoids dividing by zero before setScrollRange
                // runs.
                final int left = Math.max(rhythm.getScrollX() - rhythm.barMargin, 0);
                final int total = Math.max(rhythm.totalWidth, 1);
                final float ratio = (float)left / total;
                Log.d("vision_tag", "left = " + left + " total = " + total + " ratio = " + ratio);
                // Ratios of 1 or more are not reported, so a start at or past the end sends
                // nothing.
                if (ratio >= 0.0f && ratio < 1.0f) {
                    ((AudioCutDialog)rhythm.rangeListener).onRangeChanged(ratio);
                }
            }
        }
        else if (!rhythm.scrolling && !rhythm.touching) {
            // While idle and untouched, the check only refreshes the bar colors.
            rhythm.scheduleColorUpdate();
        }
    }

    public void setRangeChangeListener(final RangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * No recolor happens here; message 2900 is posted to the handler created on the main looper.
     */
    public void setProgressRatio(float progressRatio) {
        this.progressRatio = progressRatio;
        this.handler.sendEmptyMessage(2900);
    }

    /**
     * Takes the scrollable width n and the start scroll position n2, and rebuilds every bar from
     * scratch.
     */
    public void setScrollRange(final int n, final int n2) {
        Log.d("vision_tag", "scroll width = " + n + " start = " + n2);
        this.totalWidth = n;
        this.startOffset = n2;
        // One bar per width-plus-two-margins slot, plus one; with barMargin 1, barWidth 4 and n
        // 1000, (2 + 1000) / (2 + 4) + 1 = 168.
        this.barCount = (this.barMargin * 2 + n) / (this.barMargin * 2 + this.barWidth) + 1;
        Log.d("vision_tag", "scroll width = " + n + " rhy count = " + this.barCount);
        this.barContainer.removeAllViews();
        for (int barCount = 0; barCount < this.barCount; ++barCount) {
            final View inflate = LayoutInflater.from(this.context).inflate(R.layout.audio_wave_item, null);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.barWidth, (int)(this.barWidthBase * AudioWaveRhythm.BAR_HEIGHTS[barCount % this.sampleCount]));
            final LinearLayout.LayoutParams layoutParams2 = layoutParams;
            final LinearLayout.LayoutParams layoutParams3 = layoutParams;
            final int barMargin = this.barMargin;
            layoutParams3.rightMargin = barMargin;
            layoutParams2.leftMargin = barMargin;
            layoutParams.gravity = 17;
            // The first bar's left margin becomes twice barMargin plus cutAreaPadding, e.g. 1 +
            // (20 + 1) = 22, and the last bar gets the same on its right; with a single bar only
            // the left side is padded.
            if (barCount == 0) {
                final LinearLayout.LayoutParams layoutParams4 = layoutParams;
                layoutParams4.leftMargin += this.cutAreaPadding + layoutParams4.leftMargin;
            }
            else if (barCount == this.barCount - 1) {
                final LinearLayout.LayoutParams layoutParams5 = layoutParams;
                layoutParams5.rightMargin += this.cutAreaPadding + layoutParams5.rightMargin;
            }
            this.barContainer.addView(inflate, layoutParams);
        }
        // Colors are applied now if the container already has width, otherwise after the next
        // layout.
        this.scheduleColorUpdate();
    }

    public boolean onTouchEvent(final MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // Action 0 marks a touch in progress; actions 1 and 3 end it and set scrolling so the
            // stop check can fire. The event is always passed on so the view still scrolls.
            case 0: {
                this.touching = true;
                break;
            }
            case 1:
            case 3: {
                Log.d("vision_tag", "touch event true --------");
                this.touching = false;
                this.scrolling = true;
                break;
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    public final void refreshBarColors()
    {
        if (this.barContainer == null || this.barContainer.getChildCount() == 0) {
            return;
        }
        if (this.firstLayout) {
            this.scrollTo(this.startOffset, 0);
            this.firstLayout = false;
        }
        // The cut window runs from n to n2 in content coordinates, screenWidth minus both insets
        // wide. Example: screenWidth 1080, cutAreaPadding 40, scrollX 200 and progressRatio 0.5
        // give n 240, n2 1240, n3 1000 and a progress point of 740.
        final int n = this.getScrollX() + this.cutAreaPadding;
        final int n2 = this.screenWidth + n - this.cutAreaPadding * 2;
        final float n3 = (float)(this.screenWidth - this.cutAreaPadding * 2);
        final float progressRatio = this.progressRatio;
        for (int i = 0; i < this.barCount; ++i) {
            final View child = this.barContainer.getChildAt(i);
            // Bars not yet laid out have width 0 and keep their current color.
            if (child.getWidth() > 0) {
                // Each bar is judged by its centre: outside the window gets the first color, past
                // the progress point the second, otherwise the third. In the example, centres
                // 1300, 800 and 700 get the first, second and third.
                final int n4 = (child.getRight() + child.getLeft()) / 2;
                if (n4 < n || n4 > n2) {
                    this.setBarColor(child, 671088639);
                }
                else if (n4 > (int)(n3 * progressRatio) + n) {
                    this.setBarColor(child, -7780773);
                }
                else {
                    this.setBarColor(child, -38370);
                }
            }
        }
        // Syncing lastScrollX here means the next stop check sees movement only if the view
        // scrolled since this recolor.
        this.lastScrollX = this.getScrollX();
    }

    public final void setBarColor(final View view, final int n) {
        // Only bars whose background is a GradientDrawable are recolored; others are left alone.
        if (view.getBackground() == null || !(view.getBackground() instanceof GradientDrawable)) {
            return;
        }
        final GradientDrawable gradientDrawable = (GradientDrawable)view.getBackground();
        // On API 24 and up, the drawable's current color is compared directly. On older versions,
        // or with no color list, the view tag caches the last color set: a null tag forces the
        // write, and a tag that is not an Integer blocks it.
        if (Build.VERSION.SDK_INT >= 24 && gradientDrawable.getColor() != null) {
            if (gradientDrawable.getColor().getDefaultColor() != n) {
                // mutate gives this bar its own drawable state, so recoloring it does not change
                // other bars inflated from the same layout.
                gradientDrawable.mutate();
                gradientDrawable.setColor(n);
            }
        }
        else if (view.getTag() == null || (view.getTag() instanceof Integer && (int)view.getTag() != n)) {
            gradientDrawable.mutate();
            gradientDrawable.setColor(n);
            view.setTag(n);
        }
    }
    public final void scheduleColorUpdate() {
        if (this.barContainer == null) {
            return;
        }
        // Width 0 means the container has not been laid out yet, so a WaveLayoutListener is
        // registered on its view tree observer instead.
        if (this.barContainer.getWidth() > 0) {
            this.refreshBarColors();
        }
        else {
            this.barContainer.getViewTreeObserver().addOnGlobalLayoutListener(new WaveLayoutListener(this));
        }
    }

    static {
        BAR_HEIGHTS = new float[] { 0.61f, 0.5f, 0.56f, 0.45f, 0.77f, 0.61f, 0.5f, 0.53f, 0.56f, 0.45f, 0.53f, 0.66f, 0.77f, 0.61f, 0.56f, 0.35f, 0.4f, 0.35f, 0.4f, 0.32f, 0.45f, 0.53f, 0.56f, 0.45f, 0.53f, 0.66f, 0.77f, 0.5f, 0.4f, 0.35f, 0.27f, 0.56f, 0.4f, 0.53f, 0.66f, 0.77f, 0.56f, 0.53f, 0.35f, 0.4f, 0.5f, 0.93f, 0.56f, 0.5f, 0.4f, 0.53f, 0.5f, 0.56f, 0.45f, 0.4f, 0.27f, 0.56f, 0.35f, 0.56f, 0.66f, 0.95f };
    }

    /**
     * Receives the chosen start as a fraction of totalWidth in the range [0, 1).
     */
    public interface RangeChangeListener {
        void onRangeChanged(float ratio);
    }
}
