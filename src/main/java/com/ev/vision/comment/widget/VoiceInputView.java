/*
 * Voice record button with two looks, a small idle one and a big one shown while recording. Both
 * come from one inflated layout, and setState switches which one is visible; CommentInputView
 * calls it as recording starts and ends.
 */
package com.ev.vision.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ev.hoo.R;

public class VoiceInputView extends FrameLayout {

    public Context context;
    public View smallView;
    public View bigView;

    public VoiceInputView(@NonNull Context context) {
        this(context, null);
    }

    public VoiceInputView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceInputView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.comment_input_voice_view, this);
        smallView = findViewById(R.id.input_voice_layout_small);
        bigView = findViewById(R.id.input_voice_layout_big);
        // The big view starts hidden, so a new button shows the small idle look until setState is
        // called.
        bigView.setVisibility(INVISIBLE);
    }

    // state 1 shows the small button, any other state the big one
    public void setState(int state) {
        if (state == 1) {
            smallView.setVisibility(VISIBLE);
            bigView.setVisibility(INVISIBLE);
        } else {
            smallView.setVisibility(INVISIBLE);
            bigView.setVisibility(VISIBLE);
        }
    }
}
