/*
 * Bitmap callback that ignores its constructor argument and discards any bitmap it receives.
 */
package app.ui.vision;

import android.graphics.Bitmap;

import app.net.BitmapCallback;

import com.ev.vision.widget.BallTabLayout;

public class EmptyBitmapCallback implements BitmapCallback {

    public EmptyBitmapCallback(BallTabLayout ballTabLayout) {
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {

    }
}
