/*
 * Centers a tab inside a BallTabScrollView once layout has run, then unregisters itself so it
 * fires only once. Register it on the tab's ViewTreeObserver, because that is the observer it
 * removes itself from.
 */
package app.ui.vision;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

 public class TabScrollToListener implements ViewTreeObserver.OnGlobalLayoutListener{
    public final BallTabScrollView scrollView;
    public final View tab;
    public final int position;
    public TabScrollToListener(BallTabScrollView scrollView, View tab, int position){
        this.scrollView=scrollView;
        this.tab=tab;
        this.position=position;
    }
    @Override
    public final void onGlobalLayout() {
        // The scroll x puts the tab's center at the viewport's center. Example: left 400, width
        // 100 and viewport 600 give 400 - 250 = 150, so the visible span 150 to 750 is centered on
        // 450, the tab's center.
        scrollView.smoothScrollTo(tab.getLeft() - (scrollView.viewportWidth - tab.getWidth()) / 2, 0);
        Log.d(BallTabScrollView.tag, "scroll 2, position = " + position + " viewleft = " + tab.getLeft());
        ViewTreeObserver viewTreeObserver = tab.getViewTreeObserver();
        int sdkVersion = Build.VERSION.SDK_INT;
        // Removing the listener here keeps later layouts from scrolling the strip back to this
        // tab.
        viewTreeObserver.removeOnGlobalLayoutListener(this);
    }
}
