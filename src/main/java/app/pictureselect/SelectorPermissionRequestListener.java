/*
 * Dialog button handler that asks the system for write access to external storage on behalf of
 * PictureSelectorActivity.
 */
package app.pictureselect;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.ev.vision.pictureselect.PictureSelectorActivity;

public class SelectorPermissionRequestListener implements DialogInterface.OnClickListener {
    public final PictureSelectorActivity activity;

    public SelectorPermissionRequestListener(PictureSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result is delivered to the activity's onRequestPermissionsResult with request code
        // 1003.
        ActivityCompat.requestPermissions(activity, perms, 1003);
    }
}
