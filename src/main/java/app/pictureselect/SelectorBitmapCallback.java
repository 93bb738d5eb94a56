package app.pictureselect;

import android.graphics.Bitmap;

import app.net.BitmapCallback;
import app.net.FileUtils;

import b.w.N;

import com.ev.vision.pictureselect.PictureSelectorActivity;

/**
 * Passes a non-null bitmap and the watermark path to N.a; a null bitmap is ignored.
 */
public class SelectorBitmapCallback implements BitmapCallback {

    public SelectorBitmapCallback(PictureSelectorActivity activity) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (bitmap != null) {
            N.a(bitmap, FileUtils.watermarkPath);
        }
    }
}
