/*
 * Keeps the template player looping. When progress comes within 1 of the duration, the player
 * seeks to 0 and message 9996 goes to the preview's UI handler, which restarts the recorded audio.
 * A finish event simply starts the player again.
 */
package app.base;

import android.os.Message;
import android.util.Log;

import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.quaveren.sxvideoengine.SXTemplatePlayer;

public class PreviewPlayerStateListener implements SXTemplatePlayer.PlayStateListener {

	public final VideoRealTimePreviewActivity activity;

	public PreviewPlayerStateListener(VideoRealTimePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(int timeMs) {
		if (VideoRealTimePreviewActivity.getPlayer(activity).getDuration() - timeMs <= 1) {
			VideoRealTimePreviewActivity.getPlayer(activity).seek(0);
			Message msg = VideoRealTimePreviewActivity.getUiHandler(activity).obtainMessage();
			msg.what = 9996;
			VideoRealTimePreviewActivity.getUiHandler(activity).sendMessage(msg);
		}
	}

	@Override
	public void onFinish() {
		Log.d("vision_tag", "onFinish = ");
		VideoRealTimePreviewActivity.getPlayer(activity).start();
	}
}
