/*
 * Shows a horizontally scrolling strip of thin bars that spans a given scroll width plus one
 * screen, and tints each bar by where it falls inside the visible cut area and against a progress
 * ratio. setAudioInfo builds the bars invisible, showItem reveals one at a chosen height, and
 * highlightItems recolours every laid-out bar; scheduleHighlight defers that to a
 * WaveLayoutListener while the container has no width yet. Progress changes and a detected scroll
 * stop post message WhatTask to a handler on the main looper. checkScrollStopped compares the
 * scroll position with lastScrollX after a drag ends and reports the chosen start to the range
 * listener as a fraction of scrollWidth.
 */
package com.ev.vision.record;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.record.RecordDialogFragment;
import app.record.RhythmHandler;
import app.record.WaveLayoutListener;
import app.net.ScreenUtils;

import com.ev.hoo.R;

public class AudioWaveRhythm extends HorizontalScrollView {

    public Context context;
    public LinearLayout container;
    /**
     * Fraction of the cut area tinted as already played; highlightItems turns it into an x offset,
     * and a detected scroll stop resets it to 0.
     */
    public float progressRatio = 0;
    /**
     * Makes the first highlightItems call jump to startScrollX once, after the bars are laid out.
     */
    public boolean needsInitialScroll = true;
    public int viewportWidth;
    public int scrollWidth;
    public int startScrollX;
    public int itemCount;
    public int itemMargin;
    public int itemWidth;
    /**
     * Last scroll position seen; highlightItems and checkScrollStopped both write it, and
     * checkScrollStopped treats an unchanged value after a drag as a stop.
     */
    public int lastScrollX;
    public Handler handler;
    /**
     * Set when a finger lifts or the gesture is cancelled, and cleared once checkScrollStopped
     * finds the scroll at rest.
     */
    public boolean dragEnded;
    public boolean touching;
    /**
     * Inset on each side of the viewport that shrinks the highlighted band in highlightItems.
     */
    public int cutAreaPadding;
    /**
     * Half of this value is the container's side margins and the last bar's extra right margin.
     */
    public int screenWidth = 0;
    public RangeChangeListener rangeChangeListener;

    // Accessors used by the handler and the layout listener
    public static void refreshHighlight(AudioWaveRhythm rhythm) {
        rhythm.highlightItems();
    }

    public static LinearLayout containerOf(AudioWaveRhythm rhythm) {
        return rhythm.container;
    }

    /**
     * Only stores the ratio and posts WhatTask to the main-looper handler, so whatever that
     * message triggers runs on the main thread.
     */
    public void setProgressRatio(float ratio) {
        this.progressRatio = ratio;
        handler.sendEmptyMessage(WhatTask);
    }

    public void setRangeChangeListener(RangeChangeListener rangeChangeListener) {
        this.rangeChangeListener = rangeChangeListener;
    }

    public AudioWaveRhythm(Context context) {
        this(context, null);
    }

    public AudioWaveRhythm(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Bar width, bar margin and cut padding come from dimension resources. The container gets left
     * and right margins of half the screen width, so with no scroll its first bar starts at the
     * screen's horizontal centre.
     */
    public AudioWaveRhythm(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new RhythmHandler(this, Looper.getMainLooper());
        this.context = context;
        int count = waveHeights.length;
        viewportWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int itemH = ScreenUtils.dpToPx(66);
        itemWidth = this.context.getResources().getDimensionPixelSize(R.dimen.size_2dp);
        itemMargin = this.context.getResources().getDimensionPixelSize(R.dimen.size_1dp);
        cutAreaPadding = this.context.getResources().getDimensionPixelSize(R.dimen.audio_cut_area_padding);
        int indicatorW = this.context.getResources().getDimensionPixelSize(R.dimen.size_3dp);
        screenWidth = getScreenWidth(context);
        container = new LinearLayout(context);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        containerLp.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        containerLp.rightMargin = containerLp.leftMargin = screenWidth / 2;
        container.setBackgroundColor(0xFF120829);
        addView(container, containerLp);
    }

    /**
     * Returns 0 when no window manager is available; otherwise the default display's width in
     * pixels, after logging its metrics.
     */
    private static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = 0;
        if (wm != null) {
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
//获取屏幕的高宽
            screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            int densityDpi = dm.densityDpi;
            float density = dm.density;
            float scaledDensity = dm.scaledDensity;
            String sb = "widthPixels = " + screenWidth +
                    ",heightPixels = " + screenHeight +
                    "\n,densityDpi = " + densityDpi +
                    "\n,density = " + density +
                    ",scaledDensity = " + scaledDensity;
            Log.d("display", sb);
        }
        return screenWidth;
    }

    /**
     * Message code posted by setProgressRatio and checkScrollStopped.
     */
    private static final int WhatTask = 2900;

    /**
     * @param scrollWidth indicate how many items should have created
     */
    public void setAudioInfo(int scrollWidth) {
        Log.d("vision_tag", "scroll width = " + scrollWidth + " start = " + 0);
        this.scrollWidth = scrollWidth;
        startScrollX = 0;
        container.removeAllViews();
        // Each bar takes its width plus a margin on both sides. With scrollWidth 1000, screenWidth
        // 1080, itemWidth 4 and itemMargin 2 this gives 2080 / 8 + 1 = 261 bars.
        itemCount = (scrollWidth + screenWidth) / (itemWidth + itemMargin * 2) + 1;
        Log.d("vision_tag", "scroll width = " + scrollWidth + " rhy count = " + itemCount);
        for (int i = 0; i < itemCount; i++) {
            View child = LayoutInflater.from(context).inflate(R.layout.record_wave_item, null);
            // Height 10 is only a placeholder until showItem sets the real height.
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(itemWidth, 10);
            itemLp.leftMargin = itemMargin;
            itemLp.rightMargin = itemMargin;
            itemLp.gravity = Gravity.CENTER;
            // The first bar gets a doubled left margin, and the last one extra right margin of
            // half the screen so it can scroll to the centre.
            if (i == 0) {
                itemLp.leftMargin = (int) (itemLp.leftMargin + 0 + itemMargin);
            } else if (i == (itemCount - 1)) {
                itemLp.rightMargin = (int) (itemLp.rightMargin + screenWidth / 2 + itemMargin);
            }
            child.setVisibility(View.INVISIBLE);
            container.addView(child, itemLp);
        }
        scheduleHighlight();
    }

    public interface RangeChangeListener {
        void onRangeChanged(float ratio);
    }

    /**
     * When a drag has ended and the position matches the previous check, the scroll counts as
     * stopped: progress resets, WhatTask is posted, dragEnded clears and the listener gets
     * (scrollX − itemMargin) / scrollWidth. For scrollX 502, margin 2 and width 1000 that is 0.5.
     * Otherwise the position is recorded and, with no drag pending and no finger down, the
     * highlight is redone.
     */
    public static void checkScrollStopped(AudioWaveRhythm rhythm) {
        int left = rhythm.getScrollX();
        boolean scrollStoped = false;
        if (rhythm.dragEnded && left == rhythm.lastScrollX) {
            scrollStoped = true;
            Log.d("vision_tag", "scroll stoped ------------");
        } else {
            rhythm.lastScrollX = left;
        }
        if (scrollStoped) {
            rhythm.progressRatio = 0;
            rhythm.handler.sendEmptyMessage(WhatTask);
            rhythm.dragEnded = false;
            if (rhythm.rangeChangeListener == null) return;
            left = rhythm.getScrollX();
            int width = rhythm.scrollWidth;
            left -= rhythm.itemMargin;
            // A negative offset is clamped to 0 and a non-positive width becomes 1, so the
            // division never fails.
            if (left < 0) left = 0;
            if (width <= 0) width = 1;
            float range = (float) left / width;
            Log.d("vision_tag", "left = " + left + " total = " + width + " ratio = " + range);
            // Only ratios in [0, 1) are reported; a scroll at or past the full width sends
            // nothing.
            if (range >= 0 && range < 1.0f) {
                ((RecordDialogFragment) rhythm.rangeChangeListener).onRangeChanged(range);
            }
        } else {
            if (!rhythm.dragEnded && !rhythm.touching) {
                rhythm.scheduleHighlight();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            // Marking dragEnded here lets the next checkScrollStopped detect when the fling comes
            // to rest.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.d("vision_tag", "touch event true --------");
                touching = false;
                dragEnded = true;
                break;
        }
        // The touch events still pass to the scroll handling; these cases only record the touch
        // state.
        return super.onTouchEvent(ev);
    }

    /**
     * The band runs from scrollX + padding to scrollX + viewportWidth − padding. With viewport
     * 1080, padding 40, scrollX 200 and progress 0.25 it is 240 to 1240, and progressX is 240 +
     * 1000 × 0.25 = 490. Bars whose centre lies in the band get one colour right of progressX and
     * another at or left of it; all other bars get a third.
     */
    public final void highlightItems() {
        if (container == null || container.getChildCount() == 0) return;
        if (needsInitialScroll) {
            scrollTo(startScrollX, 0);
            needsInitialScroll = false;
        }
        int scrollX = getScrollX();
        int left = scrollX + cutAreaPadding;
        int right = left + viewportWidth - cutAreaPadding * 2;
        int progressX = left + (int) ((viewportWidth - cutAreaPadding * 2) * progressRatio);
        for (int i = 0; i < itemCount; i++) {
            View item = container.getChildAt(i);
            // Bars not laid out yet have zero width and are left as they are.
            if (item.getWidth() <= 0) continue;
            int cl = item.getLeft(), cr = item.getRight();
            int span = (cl + cr) / 2;
            if (span >= left && span <= right) {
                if (span > progressX) {
                tintBackground(item, 0xFF89465B);
                } else {
                    tintBackground(item, 0xFFFF6A1E);
                }
            } else {
                tintBackground(item, 0x27FFFFFF);
            }
        }
        lastScrollX = getScrollX();
    }

    /**
     * Recolours only GradientDrawable backgrounds and skips the change when the colour is already
     * set. mutate gives this view its own drawable state, so bars that share one background
     * resource don't recolour together.
     */
    public final void tintBackground(View view, int color) {
        if (view.getBackground() == null) {
            return;
        }
        if (view.getBackground() instanceof GradientDrawable) {
            GradientDrawable bg = (GradientDrawable) view.getBackground();
            // From API 24 the drawable reports its colour and is compared directly; otherwise the
            // last colour is kept in the view's tag. A non-Integer tag blocks the change.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && bg.getColor() != null) {
                if (bg.getColor().getDefaultColor() != color) {
                    bg.mutate();
                    bg.setColor(color);
                }
            } else if (view.getTag() == null || (view.getTag() instanceof Integer && ((int) view.getTag() != color))) {
                bg.mutate();
                bg.setColor(color);
                view.setTag(color);
            }
        }
    }

    /**
     * Makes the bar at index visible with the given height, keeping the width, the side margins
     * and vertical centring; the index must lie within the bars setAudioInfo created.
     */
    public void showItem(int index, int targetHeight) {
        View item = container.getChildAt(index);
        item.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(itemWidth, targetHeight);
        llp.leftMargin = (int) itemMargin;
        llp.rightMargin = (int) itemMargin;
        llp.gravity = Gravity.CENTER;
        item.setLayoutParams(llp);
        if (index == 0) {
            llp.leftMargin = (int) (llp.leftMargin + 0 + itemMargin);
        } else if (index == (itemCount - 1)) {
            llp.rightMargin = (int) (llp.rightMargin + screenWidth / 2 + itemMargin);
        }
        item.invalidate();
    }

    /**
     * With the container already measured it highlights now; otherwise it registers a
     * WaveLayoutListener on the view tree.
     */
    public void scheduleHighlight() {
        if (container == null) return;
        if (container.getWidth() > 0) {
            highlightItems();
        } else {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new WaveLayoutListener(this));
        }
    }

    /**
     * Fixed table of 56 fractions between 0.27 and 0.95; the constructor reads only its length.
     */
    public static final float[] waveHeights = new float[]{
            0.61f, 0.5f, 0.56f, 0.45f, 0.77f, 0.61f, 0.5f, 0.53f, 0.56f, 0.45f, 0.53f, 0.66f,
            0.77f, 0.61f, 0.56f, 0.35f, 0.4f, 0.35f, 0.4f, 0.32f, 0.45f, 0.53f, 0.56f, 0.45f,
            0.53f, 0.66f, 0.77f, 0.5f, 0.4f, 0.35f, 0.27f, 0.56f, 0.4f, 0.53f, 0.66f, 0.77f,
            0.56f, 0.53f, 0.35f, 0.4f, 0.5f, 0.93f, 0.56f, 0.5f, 0.4f, 0.53f, 0.5f, 0.56f,
            0.45f, 0.4f, 0.27f, 0.56f, 0.35f, 0.56f, 0.66f, 0.95f
    };


}
