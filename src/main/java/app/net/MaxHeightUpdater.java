/*
 * Runnable that sets a view's height to a given size minus the status bar height, clamped at zero,
 * and then requests a new layout.
 */
package app.net;

import android.view.View;

public final class MaxHeightUpdater
    implements Runnable
{

    public final View view;
    public final int maxHeight;

    public MaxHeightUpdater(View view, int localSize)
    {
        this.view = view;
        this.maxHeight = localSize;
    }

    public void run()
    {
        view.getLayoutParams().height = Math.max(maxHeight -
                StatusBarUtils.getStatusBarHeight(AppState.appContext), 0);
        view.requestLayout();
    }
}
