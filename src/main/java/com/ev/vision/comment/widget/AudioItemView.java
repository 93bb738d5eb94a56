/*
 * Draws one voice comment as a row of waveform bars with a duration label and a red dot. bind sets
 * the bar count from the voice length, builds the bars, then picks a state from the comment's
 * flags. setState colours the bars and text, shows or hides the dot, and starts or stops a fade
 * animation, so the list can switch state on a visible row without rebinding it.
 */
package com.ev.vision.comment.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.Comment;
import app.net.ScreenUtils;

import com.ev.hoo.R;

public class AudioItemView extends FrameLayout {

    public View rootView;
    public LinearLayout container;
    public TextView durationText;
    public View redPoint;
    public Context context;

    /**
     * Pixel sizes are computed once from dp values in the constructor and reused for every bind.
     */
    public final int maxHeight;
    public final int barWidth;
    public final int barMargin;
    public final int ratioCount;
    public int waveCount;
    public static final float[] WAVE_HEIGHTS = {0.35f, 0.5f, 0.56f, 0.45f, 0.77f, 0.61f, 0.5f, 0.53f, 0.56f, 0.45f,
            0.53f, 0.66f, 0.77f, 0.61f, 0.56f, 0.35f, 0.4f, 0.35f, 0.4f, 0.32f, 0.45f, 0.53f, 0.56f, 0.45f, 0.53f,
            0.66f, 0.77f, 0.5f, 0.4f, 0.35f, 0.27f, 0.56f, 0.4f, 0.53f, 0.66f, 0.77f, 0.56f, 0.53f, 0.35f, 0.4f,
            0.5f, 0.93f, 0.56f, 0.5f, 0.4f, 0.53f, 0.5f, 0.56f, 0.45f, 0.4f, 0.27f, 0.56f, 0.35f, 0.56f, 0.66f, 0.95f};

    public AudioItemView(@NonNull Context context) {
        this(context, null);
    }

    public AudioItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.comment_audio_item, this, true);
        rootView = this.findViewById(R.id.audio_rooter);
        container = this.findViewById(R.id.audio_container);
        durationText = this.findViewById(R.id.audio_item_duration);
        redPoint = this.findViewById(R.id.comment_item_red_point);
        maxHeight = ScreenUtils.dpToPx(20);
        barWidth = ScreenUtils.dpToPx(2);
        barMargin = ScreenUtils.dpToPx(1);
        ratioCount = WAVE_HEIGHTS.length;
    }

    public void bind(final int poisition, Comment dto) {
        // Bar count follows the voice length in seconds, kept between 8 and 30: 45 gives 30 bars,
        // 5 gives 8 and 12 gives 12. WAVE_HEIGHTS holds 56 ratios, so the index never wraps for
        // these counts.
        if (dto.voiceTime > 30) waveCount = 30;
        else if (dto.voiceTime < 8) waveCount = 8;
        else waveCount = dto.voiceTime;
        container.removeAllViews();
        for (int i = 0; i < waveCount; i++) {
            View barView = LayoutInflater.from(context).inflate(R.layout.comment_audio_wave_item, null);
            // Example: if maxHeight is 40 px (20 dp at density 2), bar 4 is (int)(40 * 0.77f) = 30
            // px tall.
            int height = (int) (maxHeight * WAVE_HEIGHTS[i % ratioCount]);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(barWidth, height);
            llp.leftMargin = llp.rightMargin = barMargin;
            llp.gravity = Gravity.CENTER;
            container.addView(barView, llp);
        }
        int state = 1;
        durationText.setText(dto.voiceTime + "'");
        // isHidden is checked last, so it wins over hasLiked: an item with both flags set is drawn
        // as playing (2).
        if (dto.hasLiked) state = 3;
        if (dto.isHidden) state = 2;
        setState(state);
        Log.d("vision_tag", "set dtoinfo pos = " + poisition + " state = " + state);
    }

    // state 1: not yet played (red point shown), 2: playing, 3: played
    public void setState(int state) {
        int color;
        // Any state other than 2 or 3, including 1, gets the orange colour and a visible red dot.
        if (!(state == 3 || state == 2)) {
            redPoint.setVisibility(View.VISIBLE);
            color = 0xfff3a100;
        } else {
            redPoint.setVisibility(View.INVISIBLE);
            color = 0xffffffff;
        }
        int childCount = container.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = container.getChildAt(i);
                if (child.getBackground() != null && child.getBackground() instanceof GradientDrawable) {
                    GradientDrawable drawable = (GradientDrawable) child.getBackground();
                    if (drawable != null) {
                        // mutate gives this bar its own drawable state, so the colour change does
                        // not reach other views that share the same background resource.
                        drawable.mutate();
                        drawable.setColor(color);
                    }
                }
            }
        }
        durationText.setTextColor(color);
        // The fade only runs while playing; every other state clears an animation that may still
        // be running from an earlier state.
        if (state == 2) {
            startFadeAnimation();
        } else {
            stopAnimation();
        }
    }

    public void startFadeAnimation() {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.comment_audio_item_alpha);
        rootView.startAnimation(animationSet);
    }

    public void stopAnimation() {
        rootView.clearAnimation();
    }
}
