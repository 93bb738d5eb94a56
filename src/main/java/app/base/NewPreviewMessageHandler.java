/*
 * Handles messages for the new preview screen; only code 1002 is acted on and every other code is
 * ignored.
 */
package app.base;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.VideoNewPreviewActivity;

public class NewPreviewMessageHandler extends Handler {

    public final VideoNewPreviewActivity activity;

    public NewPreviewMessageHandler(VideoNewPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1002:
                Log.d("vision_tag", "VideoNewPreviewActivity==internet_tips toast = " + VideoNewPreviewActivity.isReady(activity));
                // The network tip toast appears when there is no player or playback is not yet
                // marked ready. It is centered, with an offset of 30.
                if (VideoNewPreviewActivity.getPlayer(activity) == null || !VideoNewPreviewActivity.isReady(activity)) {
                    AppUtil.showToastWithGravityAndOffset(R.string.internet_tips, 0, Gravity.CENTER, 30);
                }
                break;
        }
    }
}
