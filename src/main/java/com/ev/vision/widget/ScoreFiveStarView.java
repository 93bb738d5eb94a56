/*
 * Shows a five-star rating row. Tapping star N fills stars 1 to N and leaves the rest empty, then
 * a RatingNotifyRunnable carrying N is posted to run 500 ms later. The view acts as the click
 * listener for all five stars. canSelect gates taps only, and setStarSelect can still be called
 * directly from code. The static getter exposes the registered OnStarClickListener to outside
 * code.
 */
package com.ev.vision.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ui.vision.RatingNotifyRunnable;

import com.ev.hoo.R;

/**
 * 评分5星自定义控件
 */

public class ScoreFiveStarView extends FrameLayout implements View.OnClickListener {

    public interface OnStarClickListener{
        void onStarClick(int number);
    }

    public Context context;
    /**
     * Stars are ordered left to right by rating value, as shown by the ids mapped in onClick.
     */
    public ImageView star1,star2,star3,star4,star5;
    public OnStarClickListener starClickListener;
    public boolean canSelect = true;

    public ScoreFiveStarView(Context context) {
        this(context, null, 0);
    }

    public ScoreFiveStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScoreFiveStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.score_five_star_layout, this, true);
        star1 = findViewById(R.id.score_start_1);
        star2 = findViewById(R.id.score_start_2);
        star3 = findViewById(R.id.score_start_3);
        star4 = findViewById(R.id.score_start_4);
        star5 = findViewById(R.id.score_start_5);
        // One shared handler serves all five stars and tells them apart by view id.
        star1.setOnClickListener(this);
        star2.setOnClickListener(this);
        star3.setOnClickListener(this);
        star4.setOnClickListener(this);
        star5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // While selection is disabled, taps are dropped before any image changes or any
        // notification is posted.
        if(!canSelect){
            return;
        }
        // Clicks from a view with any other id fall through and do nothing.
        switch (v.getId()){
            case R.id.score_start_1:
                setStarSelect(1);
                break;
            case R.id.score_start_2:
                setStarSelect(2);
                break;
            case R.id.score_start_3:
                setStarSelect(3);
                break;
            case R.id.score_start_4:
                setStarSelect(4);
                break;
            case R.id.score_start_5:
                setStarSelect(5);
                break;
        }
    }

    public void setCanSelect(boolean canSelect){
        this.canSelect = canSelect;
    }

    public void setOnStarClickListener(OnStarClickListener listener){
        this.starClickListener = listener;
    }

    /**
     * Fills the stars up to number, so 3 marks stars 1 to 3 selected and stars 4 and 5 unselected.
     * A number outside 1 to 5 leaves every image as it is but still posts the notification.
     */
    public void setStarSelect(final int number){
        if(number == 1){
            star1.setImageResource(R.drawable.score_guide_start_select);
            star2.setImageResource(R.drawable.score_guide_star_unselect);
            star3.setImageResource(R.drawable.score_guide_star_unselect);
            star4.setImageResource(R.drawable.score_guide_star_unselect);
            star5.setImageResource(R.drawable.score_guide_star_unselect);
        }else if(number == 2){
            star1.setImageResource(R.drawable.score_guide_start_select);
            star2.setImageResource(R.drawable.score_guide_start_select);
            star3.setImageResource(R.drawable.score_guide_star_unselect);
            star4.setImageResource(R.drawable.score_guide_star_unselect);
            star5.setImageResource(R.drawable.score_guide_star_unselect);
        }else if(number == 3){
            star1.setImageResource(R.drawable.score_guide_start_select);
            star2.setImageResource(R.drawable.score_guide_start_select);
            star3.setImageResource(R.drawable.score_guide_start_select);
            star4.setImageResource(R.drawable.score_guide_star_unselect);
            star5.setImageResource(R.drawable.score_guide_star_unselect);
        }else if(number == 4){
            star1.setImageResource(R.drawable.score_guide_start_select);
            star2.setImageResource(R.drawable.score_guide_start_select);
            star3.setImageResource(R.drawable.score_guide_start_select);
            star4.setImageResource(R.drawable.score_guide_start_select);
            star5.setImageResource(R.drawable.score_guide_star_unselect);
        }else if(number == 5){
            star1.setImageResource(R.drawable.score_guide_start_select);
            star2.setImageResource(R.drawable.score_guide_start_select);
            star3.setImageResource(R.drawable.score_guide_start_select);
            star4.setImageResource(R.drawable.score_guide_start_select);
            star5.setImageResource(R.drawable.score_guide_start_select);
        }
        // Each call posts its own runnable and earlier ones are not removed, so quick repeated
        // taps each deliver a notification, in the order they were posted.
        postDelayed(new RatingNotifyRunnable(this, number), 500);
    }

    /**
     * Returns whatever listener was last set, which may be null if none was registered.
     */
    public final static OnStarClickListener getStarClickListener(ScoreFiveStarView scoreFiveStarView){
        return scoreFiveStarView.starClickListener;
    }
}
