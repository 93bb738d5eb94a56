/*
 * Dialog button handler that requests WRITE_EXTERNAL_STORAGE for the given activity; the answer
 * reaches that activity's onRequestPermissionsResult with request code 1003.
 */
package app.pictureselect;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public class StoragePermissionRequestListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public StoragePermissionRequestListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, perms, 1003);
    }
}
