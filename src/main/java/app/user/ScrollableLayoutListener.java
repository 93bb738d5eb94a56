package app.user;

import com.ev.vision.widget.ScrollableLayout;

/**
 * Scroll listener bound to a UserCenterFragment.
 */
public class ScrollableLayoutListener implements ScrollableLayout.OnScrollListener {
    public final UserCenterFragment owner;

    public ScrollableLayoutListener(UserCenterFragment fragment) {
        owner = fragment;
    }

    /**
     * The avatar and name fade as the header collapses; the title shows once it is gone.
     */
    @Override
    public void onScroll(int currentY, int maxY) {
        float ratio = maxY == 0 ? 0 : (float) currentY / maxY;
        UserCenterFragment.getAvatarView(owner).setAlpha(1 - ratio);
        UserCenterFragment.getNameText(owner).setAlpha(1 - ratio);
        UserCenterFragment.getTitleText(owner).setTranslationY(currentY < maxY ? -1000.0F : 0.0F);
    }
}
