/*
 * Holds a LinearLayout root together with its one ImageView child. The child is found once by id,
 * so callers reach the image through a field. bind is the only entry point, since the constructor
 * is private.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class BrandLogoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandLogo;

  private BrandLogoBinding(@NonNull LinearLayout rootView, @NonNull ImageView brandLogo) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandLogoBinding bind(@NonNull View rootView) {
    // A missing image makes this throw with the view's resource name instead of returning a
    // binding that holds null. The root must also be a LinearLayout, or the cast below throws
    // ClassCastException.
    int id = R.id.brandLogo;
    ImageView brandLogo = ViewBindings.findChildViewById(rootView, id);
    if (brandLogo == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new BrandLogoBinding((LinearLayout) rootView, brandLogo);
  }
}
