/*
 * Dialog button handler that requests write-external-storage permission for the confirm activity
 * with request code 10000. The answer arrives in that activity's onRequestPermissionsResult.
 */
package app.base;

import android.Manifest;
import android.content.DialogInterface;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.ev.vision.activity.ConfirmActivity;

public class StoragePermissionRequestListener implements DialogInterface.OnClickListener {

	public final ConfirmActivity activity;

	public StoragePermissionRequestListener(ConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
		ActivityCompat.requestPermissions(activity, permissions, 10000);
		Log.d("vision_tag", "confirm activity no save permission, request1111");
	}
}
