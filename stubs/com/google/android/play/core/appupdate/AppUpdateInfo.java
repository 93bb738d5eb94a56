// Stand-in for Play Core in-app update's AppUpdateInfo (com.google.android.play:core, not served):
// UpdateAvailability.UPDATE_NOT_AVAILABLE (1), InstallStatus.UNKNOWN (0).
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    AppUpdateInfo() {
    }

    public int updateAvailability() {
        return 1;
    }

    public int installStatus() {
        return 0;
    }
}
