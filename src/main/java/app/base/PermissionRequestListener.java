/*
 * Dialog click handler for the confirm screen that requests write-external-storage permission with
 * request code 10000, whichever button was pressed.
 */
package app.base;

import android.Manifest;
import android.content.DialogInterface;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.ev.vision.activity.VideoConfirmActivity;

public class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final VideoConfirmActivity activity;

    public PermissionRequestListener(VideoConfirmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result is delivered to the activity's onRequestPermissionsResult with request code
        // 10000.
        ActivityCompat.requestPermissions(activity, permissions, 10000);
        Log.d("vision_tag", "confirm activity no save permission, request1111");
    }
}
