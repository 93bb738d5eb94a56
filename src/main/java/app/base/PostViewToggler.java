/*
 * Shows the confirm screen's no-post view while VideoConfirmActivity.waitingForRender is false,
 * and hides it while that flag is true.
 */
package app.base;

import android.util.Log;
import android.view.View;

import com.ev.vision.activity.VideoConfirmActivity;

import app.ui.vision.PostHooDialog.PostHooDialogListener;

public class PostViewToggler implements PostHooDialogListener {

    public final VideoConfirmActivity activity;

    public PostViewToggler(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void togglePostView() {
        Log.d("vision_tag", "onClick@@@@post_to_hoo" + VideoConfirmActivity.getNoPostView(activity));
        // waitingForRender is static, so its value is shared by every instance of the activity and
        // not read from this one.
        if (!VideoConfirmActivity.waitingForRender) {
            VideoConfirmActivity.getNoPostView(activity).setVisibility(View.VISIBLE);
        } else {
            VideoConfirmActivity.getNoPostView(activity).setVisibility(View.GONE);
        }
    }
}
