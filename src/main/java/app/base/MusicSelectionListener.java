/*
 * Handles the audio-cut dialog for the real-time preview: picking a track, cancelling, opening the
 * music library, or going back to the recorded original. Picking a track or the original clears
 * createdVideoPath and swaps the player's audio before restarting it.
 */
package app.base;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.model.DownloadTask;
import app.model.TemplateConfig;
import app.music.cut.AudioCutDialog;

import com.ev.vision.activity.VideoRealTimePreviewActivity;
import com.ev.vision.music.MusicLibraryActivity;

public class MusicSelectionListener implements AudioCutDialog.Callback {

	public final VideoRealTimePreviewActivity activity;

	public MusicSelectionListener(VideoRealTimePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelect(DownloadTask task) {
		VideoRealTimePreviewActivity.selectedMusic = task;
		activity.createdVideoPath = null;
		// A track with an empty md5 is still stored as the selection, but the player keeps its
		// current audio and is not restarted.
		if (!TextUtils.isEmpty(VideoRealTimePreviewActivity.selectedMusic.md5)) {
			VideoRealTimePreviewActivity.getPlayer(activity)
					.replaceAudio(VideoRealTimePreviewActivity.selectedMusic.md5);
			VideoRealTimePreviewActivity.getPlayer(activity).start();
		}
	}

	@Override
	public void onCancel() {
		// Cancelling only resumes playback, and it is guarded against a null player.
		if (VideoRealTimePreviewActivity.getPlayer(activity) != null) {
			VideoRealTimePreviewActivity.getPlayer(activity).start();
		}
	}

	@Override
	public void onOpenLibrary() {
		Intent intent = new Intent(activity, MusicLibraryActivity.class);
		TemplateConfig tc = activity.templateInfo;
		// Example: duration 150 and fps 30 give 150 * 1000 / 30 = 5000, which is passed as
		// music_duration.
		long duration = (long) (tc.duration * 1000 / tc.fps);
		intent.putExtra("music_duration", duration);
		intent.putExtra("param_template_id", VideoRealTimePreviewActivity.getTemplateId(activity));
		activity.startActivityForResult(intent, VideoRealTimePreviewActivity.REQUEST_CODE_MUSIC);
	}

	@Override
	public void onOriginal() {
		VideoRealTimePreviewActivity.selectedMusic = null;
		activity.createdVideoPath = null;
		// The recording is swapped back in only when a record path exists. The music CD view is
		// hidden and the music button shown in either case.
		if (!TextUtils.isEmpty(VideoRealTimePreviewActivity.getRecordPath(activity))) {
			VideoRealTimePreviewActivity.getPlayer(activity)
					.replaceAudio(VideoRealTimePreviewActivity.getRecordPath(activity));
			VideoRealTimePreviewActivity.getPlayer(activity).start();
		}
		VideoRealTimePreviewActivity.getMusicCdView(activity).setVisibility(View.GONE);
		VideoRealTimePreviewActivity.getMusicButton(activity).setVisibility(View.VISIBLE);
	}
}
