package app.vision.listeners;

import androidx.fragment.app.Fragment;

/**
 * Base of the pager fragments: tells whether the fragment has been created and can refresh.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The base class never sets this. isReady stays false until a subclass does.
     */
    public boolean created;

    public boolean isReady() {
        return created;
    }

    /**
     * Called when the page stops; nothing to do by default.
     */
    public void onPageStop() {
    }
}
