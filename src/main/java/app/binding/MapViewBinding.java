/*
 * Binds the map view layout, holding typed references to its web view, its error panel views, a
 * route button and an included loading container. inflate produces the view tree, and bind
 * resolves all six children in order. bind throws on the first absent child, so every field of a
 * returned binding is set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * View binding for the map_view layout (the web map screens).
 */
public final class MapViewBinding {
    private final FrameLayout rootView;

    public final WebView webView;

    public final LinearLayout errorLayout;

    public final TextView errorText;

    public final Button reloadButton;

    public final Button routeButton;

    /**
     * Wraps the included view found under loadingInclude; its progress bar is reached through this
     * nested binding.
     */
    public final LoadingContainerBinding loadingInclude;

    private MapViewBinding(FrameLayout rootView, WebView webView, LinearLayout errorLayout, TextView errorText, Button reloadButton, Button routeButton, LoadingContainerBinding loadingInclude) {
        this.rootView = rootView;
        this.webView = webView;
        this.errorLayout = errorLayout;
        this.errorText = errorText;
        this.reloadButton = reloadButton;
        this.routeButton = routeButton;
        this.loadingInclude = loadingInclude;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    public static MapViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MapViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach, so it returns the FrameLayout root that bind casts;
        // attaching is done afterwards when asked.
        View root = inflater.inflate(R.layout.map_view, parent, false);
        // A true attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static MapViewBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.webView;
            // Lookups run in the order webView, errorLayout, errorText, reloadButton, routeButton,
            // loadingInclude. With errorText and routeButton both absent, the message names
            // errorText.
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }

            id = R.id.errorLayout;
            LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.errorText;
            TextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.reloadButton;
            Button reloadButton = ViewBindings.findChildViewById(rootView, id);
            if (reloadButton == null) {
                break missingId;
            }

            id = R.id.routeButton;
            Button routeButton = ViewBindings.findChildViewById(rootView, id);
            if (routeButton == null) {
                break missingId;
            }

            id = R.id.loadingInclude;
            View loadingIncludeView = ViewBindings.findChildViewById(rootView, id);
            if (loadingIncludeView == null) {
                break missingId;
            }
            // A loading include without its progress bar throws from LoadingContainerBinding.bind,
            // naming loadingProgress rather than an id of this layout.
            LoadingContainerBinding loadingInclude = LoadingContainerBinding.bind(loadingIncludeView);

            // The root must be a FrameLayout, or this cast throws ClassCastException after every
            // child lookup has passed.
            return new MapViewBinding((FrameLayout) rootView, webView, errorLayout, errorText, reloadButton, routeButton, loadingInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
