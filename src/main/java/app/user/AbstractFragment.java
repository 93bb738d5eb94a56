/*
 * Abstract fragment that also listens for FragmentCallbacks events and makes each subclass define
 * how it reloads its content.
 */
package app.user;

import androidx.fragment.app.Fragment;

import app.ui.vision.FragmentCallbacks;

public abstract class AbstractFragment extends Fragment implements FragmentCallbacks.FragmentCallbacksListener {

    public abstract void reloadContent();
}
