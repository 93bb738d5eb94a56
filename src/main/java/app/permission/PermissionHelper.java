package app.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runs a photo change once storage access is granted; without it the permission is requested and
 * the user taps again.
 */
public class PermissionHelper {

    public interface PhotoChangeCallback {
        void onPhotoIndexChanged(int photoIndex);
    }

    public static void request(Activity activity, int photoIndex, PhotoChangeCallback callback) {
        // The callback runs synchronously only when access is already granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            callback.onPhotoIndexChanged(photoIndex);
        } else {
            // Request code 1003 reaches the activity's permission result. The photo change is not
            // retried from there.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
        }
    }
}
