/*
 * Binds the add consumer accounts layout, whose root is a LinearLayout. The inflate overloads
 * build the view tree and hand it to bind, which finds three children by id in order and wraps the
 * app bar view in a ToolbarBinding. A missing child stops the lookups with a NullPointerException
 * naming its id, so a returned binding always holds all three.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the add consumer accounts screen.
 */
public final class AddConsumerAccountsBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout addPaymentMethodLayout;

    @NonNull
    public final TextView addPaymentMethodTextView;

    /**
     * A nested binding over the included app bar, built by ToolbarBinding.bind, so its children
     * are reached through that object.
     */
    @NonNull
    public final ToolbarBinding appBar;

    private AddConsumerAccountsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout addPaymentMethodLayout,
            @NonNull TextView addPaymentMethodTextView, @NonNull ToolbarBinding appBar) {
        this.root = rootView;
        this.addPaymentMethodLayout = addPaymentMethodLayout;
        this.addPaymentMethodTextView = addPaymentMethodTextView;
        this.appBar = appBar;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching and then adds to parent by hand, so when attachToParent is
        // true the parent must be non-null.
        View root = inflater.inflate(R.layout.activity_add_consumer_accounts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AddConsumerAccountsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.addPaymentMethodLayout;
            LinearLayout addPaymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
            if (addPaymentMethodLayout == null) {
                break missingId;
            }

            // The resource id is spelled addPaymentMethodtextView with a lowercase t, while the
            // field uses a capital T; a rename on either side must keep this lookup matched to the
            // resource id.
            id = R.id.addPaymentMethodtextView;
            TextView addPaymentMethodTextView = ViewBindings.findChildViewById(rootView, id);
            if (addPaymentMethodTextView == null) {
                break missingId;
            }

            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            ToolbarBinding appBar = ToolbarBinding.bind(appbar);

            // rootView is cast to LinearLayout here, so a tree with another root type throws
            // ClassCastException after the lookups succeed.
            return new AddConsumerAccountsBinding((LinearLayout) rootView, addPaymentMethodLayout,
                    addPaymentMethodTextView, appBar);
        }
        // id still holds whichever lookup failed, for example R.id.appbar when only the app bar is
        // absent, and that id's resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
