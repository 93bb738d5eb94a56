/*
 * Listens for in-app update install states. When the reported install status is 11, it asks
 * MainActivity to show its update snackbar; null states and other statuses are ignored.
 */
package app.vision.listeners;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import com.ev.vision.MainActivity;

public class BillingUpdateListener implements InstallStateUpdatedListener {

    public final MainActivity activity;

    public BillingUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStateUpdate(InstallState result) {
        if (result != null && result.installStatus() == 11) {
            activity.showUpdateSnackbar();
        }
    }
}
