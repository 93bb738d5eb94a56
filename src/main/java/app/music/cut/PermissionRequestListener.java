/*
 * Dialog button handler that asks the system for permission to write external storage. The outcome
 * reaches the activity's permission-result callback under request code 1003, which that callback
 * must match.
 */
package app.music.cut;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.ev.vision.music.MusicLibraryActivity;

public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final MusicLibraryActivity activity;

    public PermissionRequestListener(MusicLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String[] strArr = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        ActivityCompat.requestPermissions(activity, strArr, 1003);
    }
}
