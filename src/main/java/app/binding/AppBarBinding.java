/*
 * Binds an app_bar view that was inflated elsewhere to a typed reference to its AppBarLayout
 * child. There is no inflate method, so callers pass the included view's root to bind. bind throws
 * NullPointerException naming appBar when that child is absent.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.AppBarLayout;
import net.payiq.kilpilahti.R;

/**
 * View binding for the app_bar layout (an app bar included by screens).
 */
public final class AppBarBinding {
    private final FrameLayout rootView;

    public final AppBarLayout appBar;

    private AppBarBinding(FrameLayout rootView, AppBarLayout appBar) {
        this.rootView = rootView;
        this.appBar = appBar;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static AppBarBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.appBar;
            AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
            if (appBar == null) {
                break missingId;
            }

            // The FrameLayout cast runs only after appBar was found. A root of another type
            // therefore throws ClassCastException, not the missing-view error.
            return new AppBarBinding((FrameLayout) rootView, appBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
