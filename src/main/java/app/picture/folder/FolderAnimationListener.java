/*
 * Finishes closing a FolderPopupWindow once its dismiss animation ends: it clears the popup's
 * dismissed flag, then calls superDismiss to really close the window. Start and repeat events are
 * ignored.
 */
package app.picture.folder;

import android.os.Build;
import android.view.animation.Animation;

public class FolderAnimationListener implements Animation.AnimationListener {

    public final FolderPopupWindow popup;

    public FolderAnimationListener(FolderPopupWindow folderPopupWindow) {
        this.popup = folderPopupWindow;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popup.setDismissed(false);
        int sdkInt = Build.VERSION.SDK_INT;
        popup.superDismiss();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
