/*
 * Click handler for a LoadingProgressBar. It hides the bar only when the bar is cancelable, then
 * notifies the close listener if one is set.
 */
package app.ui.vision;

import android.view.View;

import com.ev.vision.widget.LoadingProgressBar;

public class LoadingClickListener implements View.OnClickListener {

    public final LoadingProgressBar progressBar;

    public LoadingClickListener(LoadingProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onClick(View v) {
        if (LoadingProgressBar.isCancelable(progressBar)) {
            progressBar.hide();
        }
        // The close listener is called even when the bar is not cancelable and stays visible.
        if (LoadingProgressBar.getCloseClickListener(progressBar) != null) {
            LoadingProgressBar.getCloseClickListener(progressBar).onClose();
        }
    }

}
