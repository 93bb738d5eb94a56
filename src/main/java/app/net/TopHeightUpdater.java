/*
 * Runnable that sets a view's height to the main_top_height dimension minus the status bar height,
 * with no clamp at zero.
 */
package app.net;

import android.view.View;

import com.ev.hoo.R;

public final class TopHeightUpdater
    implements Runnable
{

    public final View view;

    public TopHeightUpdater(View view)
    {
        this.view = view;
    }

    public void run()
    {
        view.getLayoutParams().height = AppState.appContext.getResources().
                getDimensionPixelSize(R.dimen.main_top_height)
                - StatusBarUtils.getStatusBarHeight(AppState.appContext);
    }
}
