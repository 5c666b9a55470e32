/*
 * Binds the map_fragment layout to its root and its confirm button. Inflation goes only through
 * the three-argument inflate. bind returns a binding only when the confirm button is found below
 * the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * View binding for the map_fragment layout (the ride-order start page).
 */
public final class MapFragmentBinding {
    private final LinearLayout rootView;

    public final Button confirmButton;

    private MapFragmentBinding(LinearLayout rootView, Button confirmButton) {
        this.rootView = rootView;
        this.confirmButton = confirmButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MapFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false here, so the inflater returns the layout root and bind searches the
        // inflated tree; parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.map_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static MapFragmentBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.confirmButton;
            // The button is searched only among the root's descendants, so a root that is itself
            // the button would not match.
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            return new MapFragmentBinding((LinearLayout) rootView, confirmButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
