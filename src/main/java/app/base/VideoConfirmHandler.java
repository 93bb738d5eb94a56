/*
 * UI message handler for the video confirm screen. Messages 100 and 106 show the progress layout,
 * and 103 hides it. Message 107 hides it too and shows the cached video and save tips. Message 102
 * runs the saved-state, duration-report and success-count steps. Messages 101 and 106 set the
 * progress bar.
 */
package app.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ev.vision.activity.VideoConfirmActivity;

public class VideoConfirmHandler extends Handler {

	public final VideoConfirmActivity activity;

	public VideoConfirmHandler(VideoConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 100:
				VideoConfirmActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
				break;
			case 107:
				VideoConfirmActivity.getProgressLayout(activity).setVisibility(View.GONE);
				VideoConfirmActivity.invokeShowCachedVideo(activity);
				VideoConfirmActivity.getSaveTipsView(activity).setVisibility(View.VISIBLE);
				break;
			case 101:
				int groupId = msg.arg1;
				// arg1 is turned into a percentage of frameCount, with the divisor floored at 1 so
				// that a zero count cannot divide by zero. Example: 30 of 120 gives 30 * 100 / 120
				// = 25.
				VideoConfirmActivity.getProgressBar(activity).setProgress(groupId * 100 / Math.max(1, activity.frameCount));
				break;
			case 106:
				VideoConfirmActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
				int prog = msg.arg1;
				VideoConfirmActivity.getProgressBar(activity).setProgress(prog);
				break;
			case 103:
				VideoConfirmActivity.getProgressLayout(activity).setVisibility(View.GONE);
				break;
			case 102:
				VideoConfirmActivity.invokeShowSavedState(activity);
				VideoConfirmActivity.invokeReportMakeDuration(activity);
				VideoConfirmActivity.invokeUpdateSuccessCounts(activity);
				break;
			default:
				break;
		}
	}
}
