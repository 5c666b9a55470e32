/*
 * Binds the map layout, whose only required child is an included app bar, wrapped in its own
 * AppBarBinding. inflate builds the tree and passes its root to bind, which either returns a
 * binding with both fields set or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * View binding for the map layout (MapActivity).
 */
public final class MapBinding {
    private final LinearLayout rootView;

    public final AppBarBinding appBarInclude;

    private MapBinding(LinearLayout rootView, AppBarBinding appBarInclude) {
        this.rootView = rootView;
        this.appBarInclude = appBarInclude;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static MapBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static MapBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false so the inflater returns the map root itself; bind must search that view,
        // not parent.
        View root = inflater.inflate(R.layout.map, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Throws NullPointerException naming the first id missing below the root.
     */
    public static MapBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.appBarInclude;
            View appBarIncludeView = ViewBindings.findChildViewById(rootView, id);
            if (appBarIncludeView == null) {
                break missingId;
            }
            // A missing view inside the app bar surfaces as the exception thrown by
            // AppBarBinding.bind, not from this method's own handler.
            AppBarBinding appBarInclude = AppBarBinding.bind(appBarIncludeView);

            return new MapBinding((LinearLayout) rootView, appBarInclude);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
