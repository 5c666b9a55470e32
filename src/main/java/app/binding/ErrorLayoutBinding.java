/*
 * Binds an error layout that can only be wrapped through bind, because no inflate method exists
 * here. bind finds the description text, an inner error layout, the OK button and an included
 * image layout in that order, then wraps the last in an ImageLayoutBinding before constructing the
 * binding. The first missing id ends the lookups with a NullPointerException naming it.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Bindings class for the error layout.
 */
public final class ErrorLayoutBinding {
    @NonNull
    private final ConstraintLayout root;

    @NonNull
    public final TextView errorDesc;

    /**
     * A ConstraintLayout found by id under rootView, unlike rootLayout, which is the root itself.
     */
    @NonNull
    public final ConstraintLayout errorLayout;

    @NonNull
    public final Button errorOkButton;

    @NonNull
    public final ImageLayoutBinding imageLayout;

    /**
     * The same object as root, because the constructor assigns rootView to both; it gives public
     * field access to the root ConstraintLayout alongside getRoot.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    private ErrorLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorDesc,
            @NonNull ConstraintLayout errorLayout, @NonNull Button errorOkButton,
            @NonNull ImageLayoutBinding imageLayout) {
        this.root = rootView;
        this.errorDesc = errorDesc;
        this.errorLayout = errorLayout;
        this.errorOkButton = errorOkButton;
        this.imageLayout = imageLayout;
        this.rootLayout = rootView;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static ErrorLayoutBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.errorDesc;
            TextView errorDesc = ViewBindings.findChildViewById(rootView, id);
            if (errorDesc == null) {
                break missingId;
            }

            id = R.id.errorLayout;
            ConstraintLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.errorOkButton;
            Button errorOkButton = ViewBindings.findChildViewById(rootView, id);
            if (errorOkButton == null) {
                break missingId;
            }

            id = R.id.imageLayout;
            View imageLayout = ViewBindings.findChildViewById(rootView, id);
            if (imageLayout == null) {
                break missingId;
            }
            // Wrapping happens only after the image layout view is found; ImageLayoutBinding.bind
            // then works on that subtree.
            ImageLayoutBinding imageLayoutBinding = ImageLayoutBinding.bind(imageLayout);

            // The cast requires rootView to be a ConstraintLayout; any other root type throws
            // ClassCastException at this point.
            return new ErrorLayoutBinding((ConstraintLayout) rootView, errorDesc, errorLayout,
                    errorOkButton, imageLayoutBinding);
        }
        // id holds the last attempted lookup, so the message names the first of the four views
        // that was missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
