/*
 * Pops up a small window offering two sharing targets, story and post, and passes the tap to an
 * optional ShareIgListener. The caller sets the public listener field and shows the popup. It
 * closes on outside touches, but tapping a choice does not dismiss it.
 */
package app.ui.vision;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ev.hoo.R;

public class ShareIgPopup extends PopupWindow implements View.OnClickListener {
    public Context context;
    public ShareIgListener listener;

    public ShareIgPopup(Context context,int width) {
        super();
        this.context=context;
        View popupView = LayoutInflater.from(this.context).inflate(R.layout.share_ig_popup_window, null);
        setContentView(popupView);
        // A positive width is used as given, in pixels. Zero or less falls back to -2,
        // ViewGroup.LayoutParams.WRAP_CONTENT, which is also used for the height.
        if(width>0){
            setWidth(width);
        }else{
            setWidth(-2);
        }
        setHeight(-2);

        View shareStoryView = popupView.findViewById(R.id.share_ig_story);
        View sharePostView = popupView.findViewById(R.id.share_ig_post);
        View upArrowView = popupView.findViewById(R.id.share_ig_up_arrow);
        View downArrowView = popupView.findViewById(R.id.share_ig_down_arrow);

        shareStoryView.setOnClickListener(this);
        sharePostView.setOnClickListener(this);
        setOutsideTouchable(true);
        // The background drawable lets PopupWindow handle outside touches, so with
        // setOutsideTouchable(true) a tap outside closes the popup.
        setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_ig_story:
                // With a null listener, both options do nothing.
                if(listener!=null)
                    listener.onStory();
                break;
            case R.id.share_ig_post:
                if(listener!=null)
                    listener.onPost();
                break;
            default:
                break;
        }
    }

    public interface ShareIgListener {
        void onStory();
        void onPost();
    }
}
