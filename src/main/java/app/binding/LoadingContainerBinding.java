/*
 * Binds the loading layout by taking the given view as its root and finding its progress bar below
 * it. The same root view fills both rootView and loadingContainer. bind either returns a binding
 * with every field set or throws.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * View binding for the loading_container layout; loadingContainer is its root.
 */
public final class LoadingContainerBinding {
    private final LinearLayout rootView;

    public final LinearLayout loadingContainer;

    public final ProgressBar loadingProgress;

    private LoadingContainerBinding(LinearLayout rootView, LinearLayout loadingContainer, ProgressBar loadingProgress) {
        this.rootView = rootView;
        this.loadingContainer = loadingContainer;
        this.loadingProgress = loadingProgress;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static LoadingContainerBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.loadingProgress;
            // findChildViewById searches only the descendants of rootView, which is why the root
            // is never looked up by id and is cast instead.
            ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            // Casting the root throws ClassCastException unless it is a LinearLayout.
            return new LoadingContainerBinding((LinearLayout) rootView, (LinearLayout) rootView, loadingProgress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
