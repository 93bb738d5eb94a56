/*
 * Shows a short toast with the record_complex_fail string when mixing or changing the recorded
 * audio fails; the second overload forwards to the first, so both show the same toast.
 */
package app.record;

import android.content.Context;
import android.widget.Toast;

import com.ev.hoo.R;

import app.ui.vision.ConfirmDialog;

/**
 * Tells the user that mixing or changing the recorded audio failed.
 */
public class RecordDialogUtils {

    public static void showErrorComplexDialog(Context context, ConfirmDialog.ConfirmListener listener) {
        Toast.makeText(context, R.string.record_complex_fail, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorComplexDialog(Context context, int maxWidth, ConfirmDialog.ConfirmListener listener) {
        showErrorComplexDialog(context, listener);
    }
}
