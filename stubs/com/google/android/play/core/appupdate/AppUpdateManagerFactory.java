// Stand-in for Play Core in-app update's AppUpdateManagerFactory (com.google.android.play:core, not served).
package com.google.android.play.core.appupdate;

import android.content.Context;

public final class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
