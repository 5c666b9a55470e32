/*
 * Turns the destination-page layout into typed fields. Inflate creates the views, and bind looks
 * up the address text and then the locate and confirm buttons in that order, throwing if any of
 * them is absent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * View binding for the fragment_travel_order_map layout (the ride-order destination page).
 */
public final class FragmentTravelOrderMapBinding {
    private final LinearLayout rootView;

    public final TextView addressText;

    public final Button locateButton;

    public final Button confirmButton;

    private FragmentTravelOrderMapBinding(LinearLayout rootView, TextView addressText, Button locateButton, Button confirmButton) {
        this.rootView = rootView;
        this.addressText = addressText;
        this.locateButton = locateButton;
        this.confirmButton = confirmButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static FragmentTravelOrderMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for its layout params; addView does the attaching when
        // attachToParent is true, and the parent must then be non-null.
        View root = inflater.inflate(R.layout.fragment_travel_order_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static FragmentTravelOrderMapBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so after a break it holds the id of the view that was
        // missing.
        missingId: {
            id = R.id.addressText;
            TextView addressText = ViewBindings.findChildViewById(rootView, id);
            if (addressText == null) {
                break missingId;
            }

            id = R.id.locateButton;
            // The generic lookup casts to Button, so a view of another class under this id fails
            // with a ClassCastException.
            Button locateButton = ViewBindings.findChildViewById(rootView, id);
            if (locateButton == null) {
                break missingId;
            }

            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            // Reached only when all three views exist; the root must be a LinearLayout.
            return new FragmentTravelOrderMapBinding((LinearLayout) rootView, addressText, locateButton, confirmButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
