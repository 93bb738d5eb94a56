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
}
