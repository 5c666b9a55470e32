/*
 * Binds a variant options layout through bind only, since no inflate method exists here. bind
 * casts the root to LinearLayout, looks up one child by id, and stores the root twice along with
 * that child. A missing child raises a NullPointerException naming its id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the variant options layout.
 */
public final class VariantOptionsBinding {
    @NonNull
    private final LinearLayout root;

    /**
     * The root view itself, stored through a separate cast in bind, so it is the same object as
     * root.
     */
    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final LinearLayout variantOptionsLayout;

    private VariantOptionsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout rootLayout, @NonNull LinearLayout variantOptionsLayout) {
        this.root = rootView;
        this.rootLayout = rootLayout;
        this.variantOptionsLayout = variantOptionsLayout;
    }

    @NonNull
    public static VariantOptionsBinding bind(@NonNull View rootView) {
        // The cast happens before any lookup, so a root that is not a LinearLayout throws
        // ClassCastException before the child id is even checked.
        LinearLayout rootLayout = (LinearLayout) rootView;

        int id;
        missingId: {
            id = R.id.variantOptionsLayout;
            LinearLayout variantOptionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (variantOptionsLayout == null) {
                break missingId;
            }

            return new VariantOptionsBinding((LinearLayout) rootView, rootLayout,
                    variantOptionsLayout);
        }
        // With only one lookup, id is always R.id.variantOptionsLayout when this line runs, so the
        // message always names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
