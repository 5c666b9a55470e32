/*
 * Turns the host's page signals into overridable hooks. Activation calls onVisibilityChanged and
 * then onActivate, and the back key calls onDeactivate and then onBackRequested. Every hook is
 * empty by default, so a page overrides only the ones it needs.
 */
package base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
        // The order is fixed: visibility is reported first, then activation.
        onVisibilityChanged(active);
        onActivate(active);
    }

    /**
     * The host activates a new page in the same step as it adds it, before its view exists; a
     * page that is shown gets its activation again once its view is there.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A hidden page gets no activation call here. A shown page that was activated before its
        // view existed gets a second onActivationChanged(true) here, so its hooks should be safe
        // to run twice.
        if (!isHidden()) {
            onActivationChanged(true);
        }
    }

    /** The page was shown (true) or hidden (false). */
    public void onVisibilityChanged(boolean visible) {
    }

    /** The page became the active one (true) or stopped being it (false). */
    public void onActivate(boolean active) {
    }

    /** The user leaves this page with the back key (the login pages go back a step). */
    public void onDeactivate() {
    }

    /** Called by the host for the back key while this page is active. */
    public void onBackPressed() {
        // onDeactivate runs before onBackRequested, so the page can drop its active state before
        // going back takes effect.
        onDeactivate();
        onBackRequested();
    }

    /** The user asked to go back from this page. */
    public void onBackRequested() {
    }

    /** The app returned with a session still valid (for pages that show the user's data). */
    public void onSessionResume() {
    }
}
