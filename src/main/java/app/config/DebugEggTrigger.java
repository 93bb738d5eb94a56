/*
 * Counts taps in two counters and opens DebugEggActivity on volume up once both counters reach
 * their thresholds. A lazily created singleton keeps the counters and the first context passed in.
 * Building it copies five debug switches from boolean preferences into static fields. Both
 * counting methods share lastTapTime.
 */
package app.config;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import app.util.AppUtil;

import com.ev.vision.debug.DebugEggActivity;

public class DebugEggTrigger {
    public static DebugEggTrigger instance;
    public int quickTapCount;
    public int slowTapCount;
    /**
     * -1 means no tap has been recorded yet.
     */
    public long lastTapTime = -1L;
    public Context context;


    public static boolean debugInfoEnabled;
    public static boolean uiStyleEnabled;
    public static boolean pushTopicEnabled;
    public static boolean gifShowEnabled;
    public static boolean ballIndicatorEnabled;

    public static DebugEggTrigger getInstance(Context context) {
        if (instance == null) {
            instance = new DebugEggTrigger(context);
        }
        return instance;
    }

    public DebugEggTrigger(Context context) {
        this.context = context;
        loadSwitches();
    }

    public void countSlowTap() {
        long curMs = System.currentTimeMillis();
        // Counts only within 2 seconds of the last recorded tap; other taps leave the count and
        // lastTapTime unchanged. While lastTapTime is -1, the difference exceeds 2000, so this
        // counts nothing.
        if ((curMs - lastTapTime) < 2000L) {
            slowTapCount++;
            lastTapTime = curMs;
        }
    }

    public void countQuickTap() {
        long curMs = System.currentTimeMillis();
        // The first tap always counts; later ones count within 500 ms of the last recorded one.
        // For taps at 0, 300 and 900 ms, only the first two count.
        if (lastTapTime == -1L || (curMs - lastTapTime) < 500L) {
            quickTapCount++;
            lastTapTime = curMs;
        }
    }

    public void loadSwitches() {
        debugInfoEnabled = AppUtil.getBooleanPref("debug_show_info");
        uiStyleEnabled = AppUtil.getBooleanPref("debug_ui_style");
        pushTopicEnabled = AppUtil.getBooleanPref("debug_push_topic");
        gifShowEnabled = AppUtil.getBooleanPref("debug_gif_show");
        ballIndicatorEnabled = AppUtil.getBooleanPref("debug_ball_indicator");
    }


    // volume up opens the debug page once enough quick and slow taps were counted
    public void handleKey(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Needs at least five quick and three slow taps; the counters are not reset here.
                if (quickTapCount >= 5 && slowTapCount >= 3) {
                    if (context != null) {
                        Intent intent = new Intent(context, DebugEggActivity.class);
                        context.startActivity(intent);
                    }
                }
                break;
        }
    }
}
