/*
 * Binds the service info screen layout under a ConstraintLayout root. The inflate overloads
 * produce the view tree and pass it to bind, which looks up nine children by id in a fixed order,
 * wraps the progress spinner view in a ProgressSpinnerBinding, and casts the root once more to
 * fill rootLayout. The first missing id ends construction with a NullPointerException naming it,
 * so a returned binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the service info screen.
 */
public final class ServiceInfoBinding {
    @NonNull
    private final ConstraintLayout root;

    /**
     * Filled from the id named TableLayout, the first lookup in bind.
     */
    @NonNull
    public final TableLayout tableLayout;

    @NonNull
    public final ViewPager2 container;

    /**
     * Despite its name, this field is an ImageView, found under the id imageLayout.
     */
    @NonNull
    public final ImageView imageLayout;

    @NonNull
    public final CardView noService;

    @NonNull
    public final TabLayout pageTabs;

    /**
     * Nested binding over the view with id progress_spinner; its inner views are reached through
     * ProgressSpinnerBinding.
     */
    @NonNull
    public final ProgressSpinnerBinding progressSpinner;

    @NonNull
    public final TextView serviceInfoNoNetwork;

    @NonNull
    public final AppCompatButton serviceInfoOkButton;

    /**
     * The root view itself, cast in bind and the same object as root, exposed as a public field.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final RelativeLayout subLayout2;

    private ServiceInfoBinding(@NonNull ConstraintLayout rootView,
            @NonNull TableLayout tableLayout, @NonNull ViewPager2 container,
            @NonNull ImageView imageLayout, @NonNull CardView noService,
            @NonNull TabLayout pageTabs, @NonNull ProgressSpinnerBinding progressSpinner,
            @NonNull TextView serviceInfoNoNetwork, @NonNull AppCompatButton serviceInfoOkButton,
            @NonNull ConstraintLayout rootLayout, @NonNull RelativeLayout subLayout2) {
        this.root = rootView;
        this.tableLayout = tableLayout;
        this.container = container;
        this.imageLayout = imageLayout;
        this.noService = noService;
        this.pageTabs = pageTabs;
        this.progressSpinner = progressSpinner;
        this.serviceInfoNoNetwork = serviceInfoNoNetwork;
        this.serviceInfoOkButton = serviceInfoOkButton;
        this.rootLayout = rootLayout;
        this.subLayout2 = subLayout2;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ServiceInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ServiceInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and then attaches by hand, so attachToParent true requires a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_service_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ServiceInfoBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in this order; only the first missing id is reported, because each
            // failure breaks out before the next lookup.
            id = R.id.TableLayout;
            TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
            if (tableLayout == null) {
                break missingId;
            }

            id = R.id.container;
            ViewPager2 container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.imageLayout;
            ImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageLayout == null) {
                break missingId;
            }

            id = R.id.noService;
            CardView noService = ViewBindings.findChildViewById(rootView, id);
            if (noService == null) {
                break missingId;
            }

            id = R.id.pageTabs;
            TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
            if (pageTabs == null) {
                break missingId;
            }

            id = R.id.progress_spinner;
            View progressSpinner = ViewBindings.findChildViewById(rootView, id);
            if (progressSpinner == null) {
                break missingId;
            }
            // The spinner view is wrapped immediately, before the remaining lookups, so
            // ProgressSpinnerBinding.bind runs even if a later id is missing.
            ProgressSpinnerBinding progressSpinnerBinding = ProgressSpinnerBinding.bind(progressSpinner);

            id = R.id.serviceInfoNoNetwork;
            TextView serviceInfoNoNetwork = ViewBindings.findChildViewById(rootView, id);
            if (serviceInfoNoNetwork == null) {
                break missingId;
            }

            // The resource id is spelled serviceInfoOkbutton with a lowercase b, while the field
            // uses OkButton; a rename on either side must keep the two matched.
            id = R.id.serviceInfoOkbutton;
            AppCompatButton serviceInfoOkButton = ViewBindings.findChildViewById(rootView, id);
            if (serviceInfoOkButton == null) {
                break missingId;
            }

            // The cast sits between lookups, so a root that is not a ConstraintLayout throws
            // ClassCastException here, before subLayout2 is checked, rather than a
            // NullPointerException for a missing subLayout2.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            id = R.id.subLayout2;
            RelativeLayout subLayout2 = ViewBindings.findChildViewById(rootView, id);
            if (subLayout2 == null) {
                break missingId;
            }

            // rootView is cast again for root, so root and rootLayout end up referring to the same
            // ConstraintLayout.
            return new ServiceInfoBinding((ConstraintLayout) rootView, tableLayout, container,
                    imageLayout, noService, pageTabs, progressSpinnerBinding,
                    serviceInfoNoNetwork, serviceInfoOkButton, rootLayout, subLayout2);
        }
        // id holds the failed lookup's id, for example R.id.subLayout2 when only that view is
        // absent, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
