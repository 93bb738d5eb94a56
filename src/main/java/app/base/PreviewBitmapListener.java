/*
 * Receives a bitmap and posts a RealTimePreviewBitmapTask carrying it to the cover view, so the
 * task runs on that view's UI thread.
 */
package app.base;

import android.graphics.Bitmap;

import app.net.BitmapCallback;

import com.ev.vision.activity.VideoRealTimePreviewActivity;

public class PreviewBitmapListener implements BitmapCallback {

	public final VideoRealTimePreviewActivity activity;

	public PreviewBitmapListener(VideoRealTimePreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBitmapReady(final Bitmap bitmap) {
		VideoRealTimePreviewActivity.getCoverView(activity).post(new RealTimePreviewBitmapTask(this, bitmap));
	}
}
