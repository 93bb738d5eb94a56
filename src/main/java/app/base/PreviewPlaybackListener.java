/*
 * Reacts to the recording dialog of the real-time preview. A finished or changed recording clears
 * createdVideoPath, swaps the player's audio and restarts it through startPlayer. Pausing the
 * recording pauses the player.
 */
package app.base;

import app.record.RecordDialogFragment;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

public class PreviewPlaybackListener implements RecordDialogFragment.RecordCallback {

	public final VideoRealTimePreviewActivity activity;

	public PreviewPlaybackListener(VideoRealTimePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPlaybackEnd() {
		// Here lastPath is cleared and the record path is used. onAudioChanged instead stores the
		// chosen path and clears the selected music.
		VideoRealTimePreviewActivity.lastPath = null;
		activity.createdVideoPath = null;
		if (VideoRealTimePreviewActivity.getPlayer(activity) != null) {
			VideoRealTimePreviewActivity.getPlayer(activity)
					.replaceAudio(VideoRealTimePreviewActivity.getRecordPath(activity));
		}
		activity.startPlayer();
	}

	@Override
	public void onPlaybackPaused() {
		if (VideoRealTimePreviewActivity.getPlayer(activity) != null) {
			VideoRealTimePreviewActivity.getPlayer(activity).pause();
		}
	}

	@Override
	public void onAudioChanged(String selectedPath) {
		VideoRealTimePreviewActivity.lastPath = selectedPath;
		VideoRealTimePreviewActivity.selectedMusic = null;
		activity.createdVideoPath = null;
		if (VideoRealTimePreviewActivity.getPlayer(activity) != null) {
			VideoRealTimePreviewActivity.getPlayer(activity).replaceAudio(selectedPath);
		}
		activity.startPlayer();
	}
}
