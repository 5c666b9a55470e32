/*
 * Binds the repurchase screen layout under a FrameLayout root. The inflate overloads create the
 * view tree and pass it to bind, which looks up seven children by id in a fixed order. The app bar
 * view and the product description view are each wrapped in their own nested binding as soon as
 * they are found. A missing id stops construction with a NullPointerException naming it, so every
 * field of a returned binding is set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the repurchase screen.
 */
public final class RepurchaseBinding {
    @NonNull
    private final FrameLayout root;

    /**
     * Nested binding over the included app bar, built by ToolbarBinding.bind.
     */
    @NonNull
    public final ToolbarBinding appBar;

    @NonNull
    public final AppCompatButton feedbackButton;

    @NonNull
    public final AppCompatButton openReceiptButton;

    /**
     * Nested binding over the view with id productDescription; its inner views are reached through
     * ProductDescriptionBinding rather than through fields here.
     */
    @NonNull
    public final ProductDescriptionBinding productDescription;

    @NonNull
    public final LinearLayout productDetailsLayout;

    @NonNull
    public final AppCompatButton repurchaseButton;

    @NonNull
    public final TextView textViewHeading;

    private RepurchaseBinding(@NonNull FrameLayout rootView, @NonNull ToolbarBinding appBar,
            @NonNull AppCompatButton feedbackButton, @NonNull AppCompatButton openReceiptButton,
            @NonNull ProductDescriptionBinding productDescription,
            @NonNull LinearLayout productDetailsLayout, @NonNull AppCompatButton repurchaseButton,
            @NonNull TextView textViewHeading) {
        this.root = rootView;
        this.appBar = appBar;
        this.feedbackButton = feedbackButton;
        this.openReceiptButton = openReceiptButton;
        this.productDescription = productDescription;
        this.productDetailsLayout = productDetailsLayout;
        this.repurchaseButton = repurchaseButton;
        this.textViewHeading = textViewHeading;
    }

    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static RepurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RepurchaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that the returned view is the layout's own root, then
        // attaches by hand; attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_repurchase, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RepurchaseBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // This lookup runs first, so if the heading and any later view are both missing, the
            // heading's id is the one reported.
            id = R.id.TextViewHeading;
            TextView textViewHeading = ViewBindings.findChildViewById(rootView, id);
            if (textViewHeading == null) {
                break missingId;
            }

            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // Built before the remaining lookups, so ToolbarBinding.bind runs even when a later id
            // is missing and the whole bind then fails.
            ToolbarBinding appBar = ToolbarBinding.bind(appbar);

            id = R.id.feedback_button;
            AppCompatButton feedbackButton = ViewBindings.findChildViewById(rootView, id);
            if (feedbackButton == null) {
                break missingId;
            }

            id = R.id.open_receipt_button;
            AppCompatButton openReceiptButton = ViewBindings.findChildViewById(rootView, id);
            if (openReceiptButton == null) {
                break missingId;
            }

            id = R.id.productDescription;
            View productDescription = ViewBindings.findChildViewById(rootView, id);
            if (productDescription == null) {
                break missingId;
            }
            // Like the app bar, this nested binding is created right after its view is found and
            // before the remaining checks.
            ProductDescriptionBinding productDescriptionBinding = ProductDescriptionBinding.bind(productDescription);

            id = R.id.productDetailsLayout;
            LinearLayout productDetailsLayout = ViewBindings.findChildViewById(rootView, id);
            if (productDetailsLayout == null) {
                break missingId;
            }

            id = R.id.repurchase_button;
            AppCompatButton repurchaseButton = ViewBindings.findChildViewById(rootView, id);
            if (repurchaseButton == null) {
                break missingId;
            }

            // Reached only when all seven lookups succeeded; the cast requires a FrameLayout root,
            // otherwise ClassCastException is thrown here.
            return new RepurchaseBinding((FrameLayout) rootView, appBar, feedbackButton,
                    openReceiptButton, productDescriptionBinding, productDetailsLayout,
                    repurchaseButton, textViewHeading);
        }
        // id still names the lookup that failed, for example R.id.repurchase_button when only that
        // button is absent, and its resource name becomes part of the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
