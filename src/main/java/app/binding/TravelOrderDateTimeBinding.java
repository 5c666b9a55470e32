/*
 * Binds the travel order date and time fragment layout under a LinearLayout root. Only the
 * three-argument inflate is offered, which suits inflation into a fragment container; it inflates
 * the tree and hands it to bind. bind looks up thirteen children by id in a fixed order, and the
 * first missing id ends construction with a NullPointerException naming that id, so a returned
 * binding holds all thirteen.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the travel order date time fragment.
 */
public final class TravelOrderDateTimeBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final AppCompatButton btnPickupTime;

    @NonNull
    public final AppCompatButton btnSelectFrom;

    @NonNull
    public final AppCompatButton btnSelectTo;

    /**
     * The date and time fields below are LinearLayout containers, separate from the pickup date
     * and pickup time TextViews.
     */
    @NonNull
    public final LinearLayout date;

    @NonNull
    public final TextView fromPlace;

    /**
     * A LinearLayout holding the error area; the error text itself is a separate field, tvError.
     */
    @NonNull
    public final LinearLayout llError;

    @NonNull
    public final TextView pickupDate;

    @NonNull
    public final TextView pickupTime;

    @NonNull
    public final LinearLayout time;

    @NonNull
    public final TextView timeHeading;

    @NonNull
    public final TextView toPlace;

    @NonNull
    public final TextView tvDestinationPlace;

    @NonNull
    public final TextView tvError;

    private TravelOrderDateTimeBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatButton btnPickupTime, @NonNull AppCompatButton btnSelectFrom,
            @NonNull AppCompatButton btnSelectTo, @NonNull LinearLayout date,
            @NonNull TextView fromPlace, @NonNull LinearLayout llError, @NonNull TextView pickupDate,
            @NonNull TextView pickupTime, @NonNull LinearLayout time, @NonNull TextView timeHeading,
            @NonNull TextView toPlace, @NonNull TextView tvDestinationPlace,
            @NonNull TextView tvError) {
        this.root = rootView;
        this.btnPickupTime = btnPickupTime;
        this.btnSelectFrom = btnSelectFrom;
        this.btnSelectTo = btnSelectTo;
        this.date = date;
        this.fromPlace = fromPlace;
        this.llError = llError;
        this.pickupDate = pickupDate;
        this.pickupTime = pickupTime;
        this.time = time;
        this.timeHeading = timeHeading;
        this.toPlace = toPlace;
        this.tvDestinationPlace = tvDestinationPlace;
        this.tvError = tvError;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static TravelOrderDateTimeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that the result is the layout's own root, then attaches by
        // hand; a true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_travel_order_date_time, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TravelOrderDateTimeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this order, and only the first missing id is reported, because each
            // failure breaks out before the next lookup.
            id = R.id.btnPickupTime;
            AppCompatButton btnPickupTime = ViewBindings.findChildViewById(rootView, id);
            if (btnPickupTime == null) {
                break missingId;
            }

            id = R.id.btnSelectFrom;
            AppCompatButton btnSelectFrom = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectFrom == null) {
                break missingId;
            }

            id = R.id.btnSelectTo;
            AppCompatButton btnSelectTo = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectTo == null) {
                break missingId;
            }

            id = R.id.date;
            LinearLayout date = ViewBindings.findChildViewById(rootView, id);
            if (date == null) {
                break missingId;
            }

            id = R.id.fromPlace;
            TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
            if (fromPlace == null) {
                break missingId;
            }

            // The resource ids in this layout use both camel case and underscores, for example
            // ll_error here and btnSelectFrom above; each field name maps to its id only through
            // this lookup.
            id = R.id.ll_error;
            LinearLayout llError = ViewBindings.findChildViewById(rootView, id);
            if (llError == null) {
                break missingId;
            }

            id = R.id.pickup_date;
            TextView pickupDate = ViewBindings.findChildViewById(rootView, id);
            if (pickupDate == null) {
                break missingId;
            }

            id = R.id.pickup_time;
            TextView pickupTime = ViewBindings.findChildViewById(rootView, id);
            if (pickupTime == null) {
                break missingId;
            }

            // This id is taken from a library's R class rather than the app's own R, so the view
            // in the layout must carry that library-declared id for the lookup to succeed.
            id = com.google.firebase.R.id.time;
            LinearLayout time = ViewBindings.findChildViewById(rootView, id);
            if (time == null) {
                break missingId;
            }

            id = R.id.time_heading;
            TextView timeHeading = ViewBindings.findChildViewById(rootView, id);
            if (timeHeading == null) {
                break missingId;
            }

            id = R.id.toPlace;
            TextView toPlace = ViewBindings.findChildViewById(rootView, id);
            if (toPlace == null) {
                break missingId;
            }

            id = R.id.tv_destination_place;
            TextView tvDestinationPlace = ViewBindings.findChildViewById(rootView, id);
            if (tvDestinationPlace == null) {
                break missingId;
            }

            id = R.id.tv_error;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }

            // Reached only when all thirteen lookups succeeded; the cast requires a LinearLayout
            // root, otherwise ClassCastException is thrown here.
            return new TravelOrderDateTimeBinding((LinearLayout) rootView, btnPickupTime,
                    btnSelectFrom, btnSelectTo, date, fromPlace, llError, pickupDate, pickupTime,
                    time, timeHeading, toPlace, tvDestinationPlace, tvError);
        }
        // id still holds the failed lookup, for example R.id.tv_error when only the error text is
        // absent, because tv_error is checked last.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
