/*
 * Status bar helpers: a cached height lookup, window flags for a transparent or light status bar
 * on API 23 and above, a top-height adjustment for older versions, and placement of a compound
 * drawable on a TextView. The height and the first system UI visibility seen are kept in static
 * fields shared by all callers, so later results depend on earlier calls.
 */
package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class StatusBarUtils {

    /**
     * -1 means the height has not been looked up yet; after a successful lookup the value is
     * reused for the rest of the process.
     */
    public static int statusBarHeight = -1;

    /**
     * Gets status bar height.
     *
     * @param context the context
     * @return the status bar height
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != -1) {
            return statusBarHeight;
        }
        Resources resources = context.getResources();
        // If the dimen lookup throws, the field stays -1, -1 is returned, and the next call tries
        // again.
        try {
            int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        } catch (Exception ignored) {
        }
        return statusBarHeight;
    }

    /**
     * Sets transparent status bar.
     *
     * @param window the window
     */
    public static void setTransparentStatusBar(Window window) {
        // Below API 23 the window is left unchanged.
        if (supportsLightStatusBar()) {
            // These layout flags let content draw under the status bar, and the transparent color
            // then shows that content through it.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Sets status bar mode.
     *
     * @param activity       the activity
     * @param isLightStatus whether the status bar uses dark icons on a light background
     */
    public static void setStatusBarMode(Activity activity, boolean isLightStatus) {
        if (!supportsLightStatusBar() || activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // Only the first visibility ever seen, across all activities, is saved; the dark-icon
        // branch below restores it.
        if (savedUiVisibility == -1 && window != null) {
            savedUiVisibility = window.getDecorView().getSystemUiVisibility();
        }
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isLightStatus) {
                // This call replaces every other visibility flag, including the LAYOUT_STABLE flag
                // that setTransparentStatusBar sets.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                if (savedUiVisibility != -1) {
                    window.getDecorView().setSystemUiVisibility(savedUiVisibility);
                }
            }
        }
    }

    public static boolean supportsLightStatusBar() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    /**
     * Adjust top height.
     *
     * @param view the view
     */
    public static void adjustTopHeight(View view) {
        // Unlike the other helpers this one acts only below API 23, and it posts TopHeightUpdater
        // to the view's message queue so the height changes later.
        if (supportsLightStatusBar() || view == null) {
            return;
        }
        view.post(new TopHeightUpdater(view));
    }

    public static int savedUiVisibility = -1;

    /**
     * Set drawable at.
     *
     * @param textView   the text view
     * @param drawable the drawable
     * @param flag     0 left, 1 top, 2 right, otherwise bottom
     */
    public static void setDrawableAt(TextView textView, Drawable drawable, int flag) {
        // setCompoundDrawables draws only a drawable whose bounds are set, so the drawable's
        // minimum size is used here; a null drawable throws at this line.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (flag == 0) {
            textView.setCompoundDrawables(drawable, null, null, null);
        } else if (flag == 1) {
            textView.setCompoundDrawables(null, drawable, null, null);
        } else if (flag == 2) {
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            textView.setCompoundDrawables(null, null, null, drawable);
        }
    }
}
