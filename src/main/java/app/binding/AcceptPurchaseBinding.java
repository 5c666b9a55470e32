/*
 * Wraps the inflated accept purchase layout. Both inflate overloads end in bind, which looks up 26
 * children by resource id under a ScrollView root, wraps the app bar view in a ToolbarBinding and
 * passes everything to the private constructor. Callers either inflate a fresh view tree or call
 * bind on a tree they already have. All lookups run in a fixed order inside one labeled block, and
 * the first missing id stops construction with a NullPointerException naming that id, so a binding
 * object exists only when every view was found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the accept purchase screen.
 */
public final class AcceptPurchaseBinding {
    /**
     * The ScrollView the whole layout hangs from, kept private and reached only through getRoot;
     * it is the same object that was passed to bind, cast to ScrollView.
     */
    @NonNull
    private final ScrollView root;

    @NonNull
    public final LinearLayout acceptLayout;

    @NonNull
    public final ImageView acceptPurchaseLogo;

    /**
     * Not a view but a nested binding built by ToolbarBinding.bind over the view with id appbar,
     * so the toolbar's own children are reached through this object rather than through fields
     * here.
     */
    @NonNull
    public final ToolbarBinding appBar;

    @NonNull
    public final Button confirmButton;

    /**
     * The four dot circles and the four pin dots below are typed as plain View, so anything beyond
     * View methods needs a cast by the caller.
     */
    @NonNull
    public final View dot1Circle;

    @NonNull
    public final View dot2Circle;

    @NonNull
    public final View dot3Circle;

    @NonNull
    public final View dot4Circle;

    @NonNull
    public final TableLayout fingerPrintConfirmArea;

    @NonNull
    public final AppCompatImageView leftIcon;

    @NonNull
    public final TableLayout mainPinTableArea;

    @NonNull
    public final LinearLayout paymentMethodLayout;

    @NonNull
    public final TextView paymentMethodName;

    @NonNull
    public final View pinDot1;

    @NonNull
    public final View pinDot2;

    @NonNull
    public final View pinDot3;

    @NonNull
    public final View pinDot4;

    @NonNull
    public final LinearLayout pinDots;

    @NonNull
    public final EditText pinEdit;

    @NonNull
    public final TextView shopDetailName;

    @NonNull
    public final TextView shopDetailPrice;

    @NonNull
    public final TextView shopDetailVat;

    @NonNull
    public final LinearLayout shopProductPrice;

    /**
     * Filled from the id named TextView, which is the first lookup bind performs.
     */
    @NonNull
    public final TextView textView;

    @NonNull
    public final TextView txtMessage;

    @NonNull
    public final TextView txtWarning;

    /**
     * Only reached from bind after every lookup succeeded, so no argument is null here; it stores
     * references and does no checks of its own.
     */
    private AcceptPurchaseBinding(@NonNull ScrollView rootView, @NonNull LinearLayout acceptLayout,
            @NonNull ImageView acceptPurchaseLogo, @NonNull ToolbarBinding appBar,
            @NonNull Button confirmButton, @NonNull View dot1Circle, @NonNull View dot2Circle,
            @NonNull View dot3Circle, @NonNull View dot4Circle,
            @NonNull TableLayout fingerPrintConfirmArea, @NonNull AppCompatImageView leftIcon,
            @NonNull TableLayout mainPinTableArea, @NonNull LinearLayout paymentMethodLayout,
            @NonNull TextView paymentMethodName, @NonNull View pinDot1, @NonNull View pinDot2,
            @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDots,
            @NonNull EditText pinEdit, @NonNull TextView shopDetailName,
            @NonNull TextView shopDetailPrice, @NonNull TextView shopDetailVat,
            @NonNull LinearLayout shopProductPrice, @NonNull TextView textView,
            @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
        this.root = rootView;
        this.acceptLayout = acceptLayout;
        this.acceptPurchaseLogo = acceptPurchaseLogo;
        this.appBar = appBar;
        this.confirmButton = confirmButton;
        this.dot1Circle = dot1Circle;
        this.dot2Circle = dot2Circle;
        this.dot3Circle = dot3Circle;
        this.dot4Circle = dot4Circle;
        this.fingerPrintConfirmArea = fingerPrintConfirmArea;
        this.leftIcon = leftIcon;
        this.mainPinTableArea = mainPinTableArea;
        this.paymentMethodLayout = paymentMethodLayout;
        this.paymentMethodName = paymentMethodName;
        this.pinDot1 = pinDot1;
        this.pinDot2 = pinDot2;
        this.pinDot3 = pinDot3;
        this.pinDot4 = pinDot4;
        this.pinDots = pinDots;
        this.pinEdit = pinEdit;
        this.shopDetailName = shopDetailName;
        this.shopDetailPrice = shopDetailPrice;
        this.shopDetailVat = shopDetailVat;
        this.shopProductPrice = shopProductPrice;
        this.textView = textView;
        this.txtMessage = txtMessage;
        this.txtWarning = txtWarning;
    }

    /**
     * Returns the top of the tree whose descendants the public fields point into.
     */
    @NonNull
    public ScrollView getRoot() {
        return root;
    }

    /**
     * Inflates with no parent and without attaching, so the root gets no layout parameters from a
     * container; it delegates to the three-argument overload.
     */
    @NonNull
    public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Precondition: when attachToParent is true, parent must be non-null, because the attach step
     * calls parent.addView on it directly.
     */
    @NonNull
    public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout parameters for the root, but
        // attachment is always false here; with true, LayoutInflater would return the parent
        // instead of the inflated root, and bind would then receive the wrong view.
        View root = inflater.inflate(R.layout.activity_accept_purchase, parent, false);
        if (attachToParent) {
            // Attaches only after inflation has finished; with attachToParent false the caller
            // must add getRoot to a container itself.
            parent.addView(root);
        }
        // A missing child makes bind throw, so inflate can fail with NullPointerException even
        // though inflation itself succeeded.
        return bind(root);
    }

    /**
     * Precondition: rootView must be a ScrollView, because the final constructor call casts it;
     * any other root type throws ClassCastException, but only after all lookups have passed.
     */
    @NonNull
    public static AcceptPurchaseBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress; it is declared outside the block so its last
        // value survives the break and names the missing view in the error.
        int id;
        // Each failed lookup breaks out of this labeled block, skipping every later lookup and the
        // return, and falls through to the throw below; the block is left normally only by
        // returning.
        missingId: {
            // Order matters for error reporting: only the first missing id in this sequence is
            // named. For example, if txtMessage and txtWarning were both absent, id would hold
            // R.id.txtMessage at the break and only that name would appear.
            id = R.id.TextView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.accept_layout;
            LinearLayout acceptLayout = ViewBindings.findChildViewById(rootView, id);
            if (acceptLayout == null) {
                break missingId;
            }

            id = R.id.accept_purchase_logo;
            ImageView acceptPurchaseLogo = ViewBindings.findChildViewById(rootView, id);
            if (acceptPurchaseLogo == null) {
                break missingId;
            }

            id = R.id.appbar;
            View appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }
            // The app bar is wrapped as soon as its view is found, so ToolbarBinding.bind runs
            // before the remaining lookups here, even if a later id then turns out to be missing.
            ToolbarBinding appBar = ToolbarBinding.bind(appbar);

            id = R.id.confirmButton;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.dot1Circle;
            View dot1Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot1Circle == null) {
                break missingId;
            }

            id = R.id.dot2Circle;
            View dot2Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot2Circle == null) {
                break missingId;
            }

            id = R.id.dot3Circle;
            View dot3Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot3Circle == null) {
                break missingId;
            }

            id = R.id.dot4Circle;
            View dot4Circle = ViewBindings.findChildViewById(rootView, id);
            if (dot4Circle == null) {
                break missingId;
            }

            id = R.id.fingerPrintConfirmArea;
            TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
            if (fingerPrintConfirmArea == null) {
                break missingId;
            }

            id = R.id.left_icon;
            AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.mainPinTableArea;
            TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
            if (mainPinTableArea == null) {
                break missingId;
            }

            id = R.id.payment_method_layout;
            LinearLayout paymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodLayout == null) {
                break missingId;
            }

            id = R.id.payment_method_name;
            TextView paymentMethodName = ViewBindings.findChildViewById(rootView, id);
            if (paymentMethodName == null) {
                break missingId;
            }

            id = R.id.pinDot1;
            View pinDot1 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot1 == null) {
                break missingId;
            }

            id = R.id.pinDot2;
            View pinDot2 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot2 == null) {
                break missingId;
            }

            id = R.id.pinDot3;
            View pinDot3 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot3 == null) {
                break missingId;
            }

            id = R.id.pinDot4;
            View pinDot4 = ViewBindings.findChildViewById(rootView, id);
            if (pinDot4 == null) {
                break missingId;
            }

            id = R.id.pinDots;
            LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
            if (pinDots == null) {
                break missingId;
            }

            id = R.id.pinEdit;
            EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
            if (pinEdit == null) {
                break missingId;
            }

            id = R.id.shop_detail_name;
            TextView shopDetailName = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailName == null) {
                break missingId;
            }

            id = R.id.shop_detail_price;
            TextView shopDetailPrice = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailPrice == null) {
                break missingId;
            }

            id = R.id.shop_detail_vat;
            TextView shopDetailVat = ViewBindings.findChildViewById(rootView, id);
            if (shopDetailVat == null) {
                break missingId;
            }

            id = R.id.shop_product_price;
            LinearLayout shopProductPrice = ViewBindings.findChildViewById(rootView, id);
            if (shopProductPrice == null) {
                break missingId;
            }

            id = R.id.txtMessage;
            TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
            if (txtMessage == null) {
                break missingId;
            }

            id = R.id.txtWarning;
            TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
            if (txtWarning == null) {
                break missingId;
            }

            // Reached only when every lookup returned a view; the root itself is cast rather than
            // looked up, so it is never checked by id.
            return new AcceptPurchaseBinding((ScrollView) rootView, acceptLayout,
                    acceptPurchaseLogo, appBar, confirmButton, dot1Circle, dot2Circle, dot3Circle,
                    dot4Circle, fingerPrintConfirmArea, leftIcon, mainPinTableArea,
                    paymentMethodLayout, paymentMethodName, pinDot1, pinDot2, pinDot3, pinDot4,
                    pinDots, pinEdit, shopDetailName, shopDetailPrice, shopDetailVat,
                    shopProductPrice, textView, txtMessage, txtWarning);
        }
        // getResourceName turns the numeric id into its full package:type/entry name for the
        // message; it throws Resources.NotFoundException if these resources do not know the id.
        String missingId = rootView.getResources().getResourceName(id);
        // Reports a layout that lacks a required view; the exception leaves bind and both inflate
        // overloads unchanged.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
