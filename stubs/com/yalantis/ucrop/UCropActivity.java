// Replacement for com.yalantis:ucrop's UCropActivity (library not served): shows the source image
// cut to the requested aspect ratio (centred) and scaled down to the max result size, with the mask
// image (UcropMaskPath) over it; the crop button writes it to the output Uri and returns RESULT_OK
// with UCrop.getOutput(data); back returns RESULT_CANCELED. Needs a manifest entry.
package com.yalantis.ucrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yalantis.ucrop.view.MaskImageView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        try (InputStream in = open((Uri) extras.getParcelable(UCrop.EXTRA_INPUT_URI))) {
            cropped = crop(BitmapFactory.decodeStream(in), extras);
        } catch (Exception e) {
            cropped = null;
        }
        // A source that cannot be opened or decoded ends with RESULT_CANCELED and no error extra,
        // where uCrop returns UCrop.RESULT_ERROR.
        if (cropped == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (extras.containsKey(UCrop.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(extras.getInt(UCrop.EXTRA_STATUS_BAR_COLOR));
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        root.addView(image);
        Bitmap mask = BitmapFactory.decodeFile(extras.getString(UCrop.EXTRA_MASK_PATH, ""));
        if (mask != null) {
            ImageView maskView = new ImageView(this);
            maskView.setImageBitmap(mask);
            root.addView(maskView);
        }
        final MaskImageView done = new MaskImageView(this);
        done.setImageResource(android.R.drawable.ic_menu_crop);
        done.setOnTouchListener((v, event) -> {
            done.setEventAction(event.getActionMasked());
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                save();
            }
            return true;
        });
        root.addView(done, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setContentView(root);
    }

    private InputStream open(Uri uri) throws Exception {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
    }

    /**
     * Unlike uCrop, where the user moves and zooms a crop frame, the crop here is fixed to the
     * largest centred area of the requested ratio: a 1000x600 source at 1:1 gives a 600x600 cut
     * from x=200, then scaled by min(1, maxX/600, maxY/600).
     */
    static Bitmap crop(Bitmap source, Bundle extras) {
        if (source == null) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float ratioX = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_X);
        float ratioY = extras.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y);
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.max(1, Math.round(height * ratioX / ratioY));
            } else {
                height = Math.max(1, Math.round(width * ratioY / ratioX));
            }
        }
        float scale = 1f;
        int maxX = extras.getInt(UCrop.EXTRA_MAX_SIZE_X);
        int maxY = extras.getInt(UCrop.EXTRA_MAX_SIZE_Y);
        if (maxX > 0 && maxY > 0) {
            scale = Math.min(1f, Math.min((float) maxX / width, (float) maxY / height));
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        return Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height, matrix, true);
    }

    private void save() {
        Bundle extras = getIntent().getExtras();
        Uri output = extras.getParcelable(UCrop.EXTRA_OUTPUT_URI);
        Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                extras.getString(UCrop.EXTRA_COMPRESSION_FORMAT, Bitmap.CompressFormat.JPEG.name()));
        try (OutputStream out = "file".equals(output.getScheme())
                ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output)) {
            cropped.compress(format, 90, out);
            setResult(RESULT_OK, new android.content.Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            // A failed write also gives RESULT_CANCELED rather than uCrop's error result.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
