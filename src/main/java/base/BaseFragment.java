package base;

import androidx.fragment.app.Fragment;

/**
 * A page of a multi-page screen (the start screen's stages). The host activity tells the page when
 * it becomes the active one or stops being it (onActivationChanged) and hands it the back key
 * (onBackPressed); the page overrides the hooks these lead to.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Called by the host when this page becomes the active one (true) or leaves (false).
     */
    public void onActivationChanged(boolean active) {
        onVisibilityChanged(active);
        if (active) {
            onActivate(true);
        } else {
            onDeactivate();
        }
    }

    /** The page was shown (true) or hidden (false). */
    public void onVisibilityChanged(boolean visible) {
    }

    /** The page became the active one. */
    public void onActivate(boolean active) {
    }

    /** The page stopped being the active one. */
    public void onDeactivate() {
    }

    /** Called by the host for the back key while this page is active. */
    public void onBackPressed() {
        onBackRequested();
    }

    /** The user asked to go back from this page. */
    public void onBackRequested() {
    }

    /** The app returned with a session still valid (for pages that show the user's data). */
    public void onSessionResume() {
    }
}
