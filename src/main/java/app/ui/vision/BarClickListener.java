/*
 * Handles a click on a ProgressBar_dark's close control: it hides the bar when the bar is
 * cancelable, then calls the bar's close listener if one is set.
 */
package app.ui.vision;

import android.view.View;

import com.ev.vision.widget.ProgressBar_dark;

public class BarClickListener implements View.OnClickListener {

    public final ProgressBar_dark progressBar;

    public BarClickListener(ProgressBar_dark bar) {
        progressBar = bar;
    }

    @Override
    public void onClick(View v) {
        if (ProgressBar_dark.isCancelable(progressBar)) {
            progressBar.hide();
        }
        // The listener runs whether or not the bar was hidden, so it hears of every close click.
        if (ProgressBar_dark.getCloseClickListener(progressBar) != null) {
            ProgressBar_dark.getCloseClickListener(progressBar).onClose();
        }
    }
}
