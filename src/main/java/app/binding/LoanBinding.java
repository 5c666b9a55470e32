/*
 * Binds the loan screen layout, exposing its web view, consent check box and two buttons as typed
 * fields. Inflation always goes through bind, which looks the four views up in a fixed order and
 * stops at the first one missing. A returned binding therefore has every field set, and callers
 * need no null checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * View binding for the activity_loan layout (the licence text, the consent and its buttons).
 */
public final class LoanBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final CheckBox consentCheckBox;

    @NonNull
    public final Button okButton;

    @NonNull
    public final WebView webView;

    private LoanBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
            @NonNull CheckBox consentCheckBox, @NonNull Button okButton, @NonNull WebView webView) {
        this.root = rootView;
        this.cancelButton = cancelButton;
        this.consentCheckBox = consentCheckBox;
        this.okButton = okButton;
        this.webView = webView;
    }

    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static LoanBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoanBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attach set to false keeps the returned view as the layout root; attaching
        // is then done by hand, so bind searches that root and not parent.
        View root = inflater.inflate(R.layout.activity_loan, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoanBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Lookups run in the order cancelButton, consentCheckBox, okButton, webView. If both
            // the check box and the web view are absent, the exception names consentCheckBox,
            // because the search stops there.
            id = R.id.cancelButton;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }
            id = R.id.consentCheckBox;
            // findChildViewById is generic, so a view found under this id but of another class
            // fails with ClassCastException at this assignment, not with the missing-view error.
            CheckBox consentCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (consentCheckBox == null) {
                break missingId;
            }
            id = R.id.okButton;
            Button okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }
            id = R.id.webView;
            WebView webView = ViewBindings.findChildViewById(rootView, id);
            if (webView == null) {
                break missingId;
            }
            // The root must be a LinearLayout, or this cast throws ClassCastException after all
            // four lookups have passed.
            return new LoanBinding((LinearLayout) rootView, cancelButton, consentCheckBox, okButton, webView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
