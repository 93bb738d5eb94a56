/*
 * Message handler for the real-time preview. Messages 1001 to 1003 drive the progress layout, and
 * 1002 also starts loading the resolved material. Message 9996, sent by the player state listener
 * when playback reaches its end, puts the recording dialog into its playing state and restarts the
 * recorded audio from the beginning.
 */
package app.base;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.record.RecordDialogFragment;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

public class PreviewHandler extends Handler {

	public final VideoRealTimePreviewActivity activity;

	public PreviewHandler(VideoRealTimePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case 1001:
				// Progress below nextIndex is clamped to nextIndex, and the span from nextIndex to
				// 100 is then rescaled to 0 to 100. Example: nextIndex 20 and arg1 60 give (60 -
				// 20) / (100 - 20) * 100 = 50.
				int progress = msg.arg1 < VideoRealTimePreviewActivity.getNextIndex(activity) ? VideoRealTimePreviewActivity
						.getNextIndex(activity) : msg.arg1;
				float globalPercent = progress - VideoRealTimePreviewActivity.getNextIndex(activity);
				int tmp =
						(int) (globalPercent / (100 - VideoRealTimePreviewActivity.getNextIndex(activity)) * 100);
				// Only the first update after an auto start passes false to animateProgress, and
				// it clears the auto-start flag; every later update passes true.
				if (VideoRealTimePreviewActivity.isAutoStart(activity)) {
					VideoRealTimePreviewActivity.getMaterialProgress(activity).animateProgress(tmp, false);
					VideoRealTimePreviewActivity.setAutoStart(activity, false);
				} else {
					VideoRealTimePreviewActivity.getMaterialProgress(activity).animateProgress(tmp, true);
				}
				VideoRealTimePreviewActivity.getProgressLayout(activity).setVisibility(View.VISIBLE);
				break;
			case 1002:
				VideoRealTimePreviewActivity.setFilePath(activity, VideoRealTimePreviewActivity.resolveMaterialPath(activity,
						VideoRealTimePreviewActivity.getTemplateId(activity)));
				// When no material path resolves, the progress layout stays visible and no load
				// starts.
				if (VideoRealTimePreviewActivity.getFilePath(activity) != null) {
					VideoRealTimePreviewActivity.getProgressLayout(activity).setVisibility(View.GONE);
					activity.new PreviewLoadTask().execute(VideoRealTimePreviewActivity.getFilePath(activity));
				}
				break;
			case 1003:
				VideoRealTimePreviewActivity.getProgressLayout(activity).setVisibility(View.GONE);
				break;
			case 9996:
				// the preview looped: replay the recorded audio from its start
				RecordDialogFragment recorder = activity.recorder;
				// Nothing happens when no recording dialog is set. Otherwise its state becomes 3
				// and the pause image is the only one of its images left visible.
				if (recorder != null) {
					recorder.state = 3;
					recorder.startImage.setVisibility(View.GONE);
					recorder.stopImage.setVisibility(View.GONE);
					recorder.playImage.setVisibility(View.GONE);
					recorder.pauseImage.setVisibility(View.VISIBLE);
					recorder.tipsView.setVisibility(View.GONE);
					MediaPlayer mediaPlayer = recorder.mediaPlayer;
					// Without a media player, only the dialog's views and state change.
					if (mediaPlayer != null) {
						mediaPlayer.seekTo(0);
						recorder.mediaPlayer.start();
						recorder.startProcessing();
					}
				}
				break;
			default:
				break;
		}
	}
}
