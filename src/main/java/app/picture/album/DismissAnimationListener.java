/*
 * Ends the folder popup's dismiss animation. When the animation finishes, it clears the window's
 * dismissing flag and then closes the window for real through finishDismiss.
 */
package app.picture.album;

import android.view.animation.Animation;

public class DismissAnimationListener implements Animation.AnimationListener {
    public final FolderPopupWindow folderWindow;

    public DismissAnimationListener(FolderPopupWindow folderPopupWindow) {
        this.folderWindow = folderPopupWindow;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        FolderPopupWindow.setDismissing(this.folderWindow, false);
        this.folderWindow.finishDismiss();
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
