package app.music.cut;

import android.content.DialogInterface;

import com.ev.vision.music.MusicLibraryActivity;

public class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final MusicLibraryActivity activity;

    public PermissionRequestListener(MusicLibraryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String[] strArr = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        b.i.a.b_2.a(activity, strArr, 1003);
    }
}
