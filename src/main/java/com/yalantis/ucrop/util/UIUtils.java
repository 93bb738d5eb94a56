/*
 * Collects status bar and TextView helpers for Android screens. Two static caches are shared
 * across calls. One holds the decor view's original system UI flags, recorded once by
 * setStatusBarTextColorBlack so that dark text can be switched back. The other holds the status
 * bar height, looked up once from the platform dimension. setStatusBarTextColorBlack returns early
 * below API 23, and setTransparentStatusBar returns early below API 19.
 */
package com.yalantis.ucrop.util;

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

public class UIUtils {

    public static int s_SystemUiVisibilityOrigin = -1; // 记录状态栏模式
    /**
     * -1 means the height has not been looked up yet or the last lookup failed.
     */
    public static int statusBarHeight = -1;

    public static boolean isTransparentStatusBar() {
        return Build.VERSION.SDK_INT >= 19;
    }

    public static boolean isXiaomiDevice() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * Drops the first character of the version string and compares the rest as an integer. "V10"
     * gives 10 > 8, so true, while "V8" gives false. A non-numeric rest or a too-short string
     * throws inside the try and yields false.
     */
    private boolean isMiGreatThanV8() {
        try {
            if (Integer.valueOf(getXiaomiVersion().substring(1)) > 8) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Reads a system property through reflection on android.os.SystemProperties, since that class
     * is not public API. Any reflection failure returns an empty string.
     */
    public static String getXiaomiVersion() {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            //noinspection WrongConstant
            return (String) clz.getMethod("get", String.class)
                    .invoke(clz, new Object() {public static final String KEY_ = "";}.KEY_);
        } catch (Exception e) {
            return "";
        }
    }

    public static void setStatusBarTextColorBlack(Activity act, boolean isBlack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        Window window = act.getWindow();
        // The flags are recorded only on the first call that has a window, before anything is
        // changed, so later calls restore the original state rather than a modified one.
        if (s_SystemUiVisibilityOrigin == -1) {
            if (window != null) {
                s_SystemUiVisibilityOrigin = window.getDecorView().getSystemUiVisibility();
            }
        }
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Clearing FLAG_TRANSLUCENT_STATUS and drawing the bar background lets the window
            // control the status bar's look, which the light-status-bar flag relies on.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (isBlack) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // Turning dark text off restores the recorded flags. If none were recorded, the
                // flags are left as they are.
                if (s_SystemUiVisibilityOrigin != -1) {
                    window.getDecorView().setSystemUiVisibility(s_SystemUiVisibilityOrigin);
                }
            }
        }
    }

    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight != -1) {
            return statusBarHeight;
        }
        Resources res = context.getResources();
        // If the dimension lookup throws, the cache stays -1 and -1 is returned, so the next call
        // tries again.
        try {
            statusBarHeight = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen",
                    "android"));
        } catch (Exception e) {
        }
        return statusBarHeight;

    }

    public static void setTransparentStatusBar(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        // Lays the content out behind the status bar while keeping insets stable. On API 21 and
        // above, the bar color is then made transparent so the content shows through.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * 设置textview的drawable位置
     */
    public static void modifyTextViewDrawable(TextView v, Drawable drawable, int index) {
        // setCompoundDrawables uses the drawable's current bounds, so they are first set to its
        // minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Index 0, 1 and 2 place the drawable left, top and right. Any other value puts it at the
        // bottom.
        if (index == 0) {
            v.setCompoundDrawables(drawable, null, null, null);
        } else if (index == 1) {
            v.setCompoundDrawables(null, drawable, null, null);
        } else if (index == 2) {
            v.setCompoundDrawables(null, null, drawable, null);
        } else {
            v.setCompoundDrawables(null, null, null, drawable);
        }
    }
}
