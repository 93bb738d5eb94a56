/*
 * Popup window that shows a guide image loaded with Glide, slides it horizontally once, and closes
 * on any tap on its content.
 */
package app.ui.vision;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.ev.hoo.R;

import app.net.AppState;

public class FeedGuidePopup extends PopupWindow {
    public Context context;

    public FeedGuidePopup(Context context) {

        // A null context falls back to the application context held in AppState.
        this.context = context == null ? AppState.appContext : context;
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View contentView = layoutInflater.inflate(R.layout.feed_pop, null);
        setContentView(contentView);

        // A tap anywhere on the content dismisses the popup through DismissClickListener.
        contentView.setOnClickListener(new DismissClickListener(this));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView imageView = contentView.findViewById(R.id.guide_image);
        Glide.with(this.context).load(Integer.valueOf(R.drawable.feed_guide_mainpage)).into(imageView);

        // Moves from x -200 to the image's current width with no vertical motion, over 2000 ms.
        // The animation is not repeated.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, -200, Animation.ABSOLUTE,
                imageView.getWidth(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(2000);
        imageView.startAnimation(translateAnimation);
    }
}
