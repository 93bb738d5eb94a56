/*
 * Click listener that ignores every click; the ProgressBar_dark passed in is not stored.
 */
package app.ui.vision;

import android.view.View;

import com.ev.vision.widget.ProgressBar_dark;

public class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener(ProgressBar_dark bar) {
    }

    @Override
    public void onClick(View v) {

    }
}
