/*
 * Wraps the root of the identification layout together with typed references to its web view and
 * its nested loading container, all found once when bind runs. Both inflate overloads build the
 * view tree and hand its root to bind. bind looks up each required child in a fixed order and
 * either returns a complete binding or throws, naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * View binding for the activity_identification layout (the identification page and its loading
 * view).
 */
public final class IdentificationBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final LoadingContainerBinding loadingContainer;

    @NonNull
    public final WebView webView;

    private IdentificationBinding(@NonNull FrameLayout rootView,
            @NonNull LoadingContainerBinding loadingContainer, @NonNull WebView webView) {
        this.root = rootView;
        this.loadingContainer = loadingContainer;
        this.webView = webView;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static IdentificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IdentificationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false makes the inflater use parent only for layout parameters and return the
        // new root itself; with true it would return parent, and bind would then search and cast
        // the wrong view.
        View root = inflater.inflate(R.layout.activity_identification, parent, false);
        // A true attachToParent needs a non-null parent, because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IdentificationBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.loadingContainer;
            View loadingContainer = ViewBindings.findChildViewById(rootView, id);
            if (loadingContainer == null) {
                break missingId;
            }
            // The nested binding is built before webView is looked up, so an included layout
            // without its progress bar throws from LoadingContainerBinding.bind even when webView
            // is also absent.
            LoadingContainerBinding binding_loadingContainer = LoadingContainerBinding.bind(loadingContainer);
            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }
            return new IdentificationBinding((FrameLayout) rootView, binding_loadingContainer, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
