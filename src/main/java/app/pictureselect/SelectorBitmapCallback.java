package app.pictureselect;

import android.graphics.Bitmap;

import app.net.BitmapCallback;
import app.net.FileUtils;

import app.util.AppUtil;

import com.ev.vision.pictureselect.PictureSelectorActivity;

/**
 * Saves a non-null bitmap as the watermark PNG; a null bitmap is ignored.
 */
public class SelectorBitmapCallback implements BitmapCallback {

    public SelectorBitmapCallback(PictureSelectorActivity activity) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            AppUtil.saveBitmapAsPng(bitmap, FileUtils.watermarkPath);
        }
    }
}
