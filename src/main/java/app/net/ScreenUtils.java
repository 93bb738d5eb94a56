package app.net;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics read once from the system resources.
 */
public class ScreenUtils {

    public static DisplayMetrics displayMetrics;

    public static void init() {
        if (displayMetrics == null) {
            // System resources give the whole display's metrics, not those of one window.
            displayMetrics = Resources.getSystem().getDisplayMetrics();
        }
    }

    /**
     * Gets screen height.
     *
     * @return the screen height
     */
    public static int getScreenHeight() {
        return getScreenSize()[1];
    }


    /**
     * Gets screen size.
     *
     * @return width and height in pixels
     */
    public static int[] getScreenSize() {
        init();
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }


    /**
     * Gets screen width.
     *
     * @return the screen width
     */
    public static int getScreenWidth() {
        return getScreenSize()[0];
    }


    /**
     * Converts dp to px.
     *
     * @param dp the dp
     * @return the px value
     */
    public static int dpToPx(int dp) {
        init();
        // Adding 0.5 before truncating rounds to the nearest pixel; at density 2.75, 10 dp gives
        // 28 px.
        return (int) (dp * displayMetrics.density + 0.5f);
    }
}
