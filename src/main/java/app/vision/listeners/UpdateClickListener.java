package app.vision.listeners;

import android.view.View;

import b.w.N;

import c.h.a.f.a.a.d_2;

import com.ev.vision.MainActivity;

/**
 * Logs the event and hands the package name to the update manager when the snackbar is tapped.
 */
public class UpdateClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        N.b("event_update_succ", null);
        d_2 appUpdateManager = (d_2) MainActivity.getUpdateManager(
                activity);
        // The package name comes from the manager's own context, not from the clicked view.
        appUpdateManager.a.b(appUpdateManager.c.getPackageName());
    }
}
