/*
 * Click handler that logs event_update_succ and then calls completeUpdate on MainActivity's
 * AppUpdateManager. The activity's updateManager must be set before any click, or this throws a
 * NullPointerException.
 */
package app.vision.listeners;

import android.view.View;

import app.util.AppUtil;

import com.google.android.play.core.appupdate.AppUpdateManager;

import com.ev.vision.MainActivity;

public class UpdateClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public UpdateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtil.logAnalyticsEvent("event_update_succ", null);
        AppUpdateManager appUpdateManager = activity.updateManager;
        appUpdateManager.completeUpdate();
    }
}
