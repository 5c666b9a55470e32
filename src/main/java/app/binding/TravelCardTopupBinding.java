/*
 * Wraps the top-up screen's root ConstraintLayout and its single RecyclerView, so callers reach
 * both without id lookups. inflate builds the tree and passes it to bind, which finds the list,
 * throws if it is absent, and stores both references.
 */
package app.binding;

/**
 * View binding for {@code res/layout/activity_travelcard_topup.xml}.
 */
public final class TravelCardTopupBinding {
    @androidx.annotation.NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * Named products, but bind fills it from R.id.travelCardProducts, so the field name and the id
     * differ here.
     */
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView products;

    private TravelCardTopupBinding(@androidx.annotation.NonNull final androidx.constraintlayout.widget.ConstraintLayout rootView, @androidx.annotation.NonNull final androidx.recyclerview.widget.RecyclerView products) {
        this.rootView = rootView;
        this.products = products;
    }

    @androidx.annotation.NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @androidx.annotation.NonNull
    public static TravelCardTopupBinding bind(@androidx.annotation.NonNull final android.view.View view) {
        @androidx.annotation.IdRes int id;
        // With a single lookup there is no labeled block. The NullPointerException is thrown in
        // place, with the id turned into its resource name.
        id = net.payiq.kilpilahti.R.id.travelCardProducts;
        final androidx.recyclerview.widget.RecyclerView products = (androidx.recyclerview.widget.RecyclerView) androidx.viewbinding.ViewBindings.findChildViewById(view,id);
        if (products == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
        }
        // The root cast runs only after the list was found, so a root of another type fails with
        // ClassCastException at this point.
        return new TravelCardTopupBinding((androidx.constraintlayout.widget.ConstraintLayout) view, products);
    }

    @androidx.annotation.NonNull
    public static TravelCardTopupBinding inflate(@androidx.annotation.NonNull final android.view.LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout params are not built from a parent and
        // nothing is attached.
        return TravelCardTopupBinding.inflate(inflater, null, false);
    }

    @androidx.annotation.NonNull
    public static TravelCardTopupBinding inflate(@androidx.annotation.NonNull final android.view.LayoutInflater inflater, @androidx.annotation.Nullable final android.view.ViewGroup parent,
        final boolean attachToParent) {
        // As in the permissions binding, the inflater never attaches; the optional addView below
        // does, and it requires a non-null parent.
        final android.view.View view = inflater.inflate(net.payiq.kilpilahti.R.layout.activity_travelcard_topup, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return TravelCardTopupBinding.bind(view);
    }
}
