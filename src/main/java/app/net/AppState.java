/*
 * Static, process-wide holders for the app context, application object and an init flag.
 */
package app.net;

import android.content.Context;

import com.ev.vision.VisionApplication;

public class AppState {
    public static Context appContext;
    public static VisionApplication visionApp;
    public static boolean initialized;
}
