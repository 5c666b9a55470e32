/*
 * Gives typed access to the address_map layout: the two address texts, the now and later buttons,
 * and the time list. inflate builds the layout without letting the inflater attach it, adds it to
 * parent by hand if asked, and hands the root to bind. bind finds the five children by id in a
 * fixed order. It returns a binding only when all five exist and otherwise throws, naming the
 * first missing id. Only the three-argument inflate is offered here.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * View binding for the address_map layout (the ride-order time choice page).
 */
public final class AddressMapBinding {
    /**
     * The root is cast in bind, so a root that is not a LinearLayout throws ClassCastException
     * after all five lookups have passed.
     */
    private final LinearLayout rootView;

    public final TextView startAddressText;

    public final TextView endAddressText;

    public final Button nowButton;

    public final Button laterButton;

    public final RecyclerView timeRecycler;

    private AddressMapBinding(LinearLayout rootView, TextView startAddressText, TextView endAddressText, Button nowButton, Button laterButton, RecyclerView timeRecycler) {
        this.rootView = rootView;
        this.startAddressText = startAddressText;
        this.endAddressText = endAddressText;
        this.nowButton = nowButton;
        this.laterButton = laterButton;
        this.timeRecycler = timeRecycler;
    }

    /**
     * The root accessor is named getRootView here rather than getRoot, so calling code written for
     * the other bindings must use this name.
     */
    public LinearLayout getRootView() {
        return rootView;
    }

    public static AddressMapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching lets the inflater build the root's layout params from
        // parent. The manual addView below keeps bind working on the root in both cases.
        View root = inflater.inflate(R.layout.address_map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static AddressMapBinding bind(View rootView) {
        int id;
        // The order of the checks decides the error text. If startAddressText and timeRecycler are
        // both missing, the message names startAddressText because it is checked first.
        missingId: {
            id = R.id.startAddressText;
            TextView startAddressText = ViewBindings.findChildViewById(rootView, id);
            if (startAddressText == null) {
                break missingId;
            }

            id = R.id.endAddressText;
            TextView endAddressText = ViewBindings.findChildViewById(rootView, id);
            if (endAddressText == null) {
                break missingId;
            }

            id = R.id.nowButton;
            // A view at this id that is not a Button fails the generic assignment with
            // ClassCastException rather than the missing-view error.
            Button nowButton = ViewBindings.findChildViewById(rootView, id);
            if (nowButton == null) {
                break missingId;
            }

            id = R.id.laterButton;
            Button laterButton = ViewBindings.findChildViewById(rootView, id);
            if (laterButton == null) {
                break missingId;
            }

            id = R.id.timeRecycler;
            RecyclerView timeRecycler = ViewBindings.findChildViewById(rootView, id);
            if (timeRecycler == null) {
                break missingId;
            }

            // Reached only when all five lookups found views. Leaving the block any other way goes
            // to the throw.
            return new AddressMapBinding((LinearLayout) rootView, startAddressText, endAddressText, nowButton, laterButton, timeRecycler);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
