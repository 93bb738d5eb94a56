/*
 * On any message, saves ConfirmActivity's static preview bitmap as a new image file under
 * FileUtils.hooDirPath. It then records the file on the activity, asks the media scanner to index
 * it and shows a saved toast.
 */
package app.base;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import app.util.AppUtil;

import com.ev.hoo.R;
import com.ev.vision.activity.ConfirmActivity;

import app.net.FileUtils;

public class SavePhotoHandler extends Handler {

	public final ConfirmActivity activity;

	public SavePhotoHandler(ConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bitmap bitmap = ConfirmActivity.previewBitmap;
		// With no bitmap, nothing is saved. Any exception during saving is printed and no toast
		// appears.
		if (bitmap != null) {
			try {
				ConfirmActivity.setPhotoFile(activity, FileUtils.saveBitmapToDir(bitmap, FileUtils.hooDirPath,
						FileUtils.createImageFileName()));
				// A null returned file skips both the media scan and the toast.
				if (ConfirmActivity.getPhotoFile(activity) != null) {
					AppUtil.scanMediaFile(activity, ConfirmActivity.getPhotoFile(activity).getAbsolutePath(), "image/jpg");
					AppUtil.showToastWithGravity(R.string.photo_saved, 0, 49);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
