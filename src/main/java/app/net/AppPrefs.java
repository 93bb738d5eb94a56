/*
 * Lazily created single holder for the private "app_info" preferences that saves and reads long
 * values by key.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    public SharedPreferences prefs;
    public static AppPrefs instance;

    public AppPrefs(Context context) {
        this.prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
    }


    public static AppPrefs getInstance(Context context) {
        // This check is not synchronized, and only the first context passed ever builds the
        // preferences.
        if (instance == null) {
            instance = new AppPrefs(context);
        }
        return instance;
    }

    public void saveLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }


    public long loadLong(String key) {
        // Returns -1 for a key that was never saved, so a stored -1 looks the same as a missing
        // key.
        return prefs.getLong(key, -1L);
    }
}
