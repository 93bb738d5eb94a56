package app.pictureselect;

import android.app.Activity;
import android.graphics.Bitmap;

import app.net.BitmapCallback;
import app.net.FileUtils;

import app.util.AppUtil;

/**
 * Bitmap callback that saves a non-null bitmap as the watermark PNG; a null bitmap is
 * ignored.
 */
public class NewSelectorBitmapCallback implements BitmapCallback {

    public NewSelectorBitmapCallback(Activity activity) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            AppUtil.saveBitmapAsPng(bitmap, FileUtils.watermarkPath);
        }
    }
}
