/*
 * Inflates the app_start layout and binds only its background image by id. If the image is
 * missing, it throws a NullPointerException that names the id. No other view of the layout is
 * reached through this class.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * Typed references for R.layout.app_start: the background image and the fragment container.
 */
public final class AppStartBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundView;

  private AppStartBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backgroundView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppStartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout is always inflated detached and attached separately, so bind gets the layout
    // root. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.app_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppStartBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backgroundView;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new AppStartBinding((RelativeLayout) rootView, backgroundView);
    }
    // Reached only after the lookup fails; id then holds R.id.backgroundView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
