/*
 * Hands a photo change back to the caller. The chosen index is put in the result intent under
 * photo_action_index with result code 1006, and then the preview finishes.
 */
package app.base;

import android.content.Intent;

import app.util.AppUtil;

import app.permission.PermissionHelper;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

public class PhotoChangeListener implements PermissionHelper.PhotoChangeCallback {

	public final VideoRealTimePreviewActivity activity;

	public PhotoChangeListener(VideoRealTimePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPhotoIndexChanged(int photoIndex) {
		AppUtil.logAnalyticsEvent("event_preview_rechange_photo", null);
		Intent intent = new Intent();
		intent.putExtra("photo_action_index", photoIndex);
		activity.setResult(1006, intent);
		activity.finish();
	}
}
