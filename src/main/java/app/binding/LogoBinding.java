/*
 * Pairs a LinearLayout root with the ImageView found under the imageView id. bind is the only
 * factory, and the binding offers no getter for its root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class LogoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView logoImage;

  private LogoBinding(@NonNull LinearLayout rootView, @NonNull ImageView logoImage) {
    this.rootView = rootView;
    this.logoImage = logoImage;
  }

  @NonNull
  public static LogoBinding bind(@NonNull View rootView) {
    // Throws with the resource name when the image is absent. The root must be a LinearLayout for
    // the cast below.
    int id = R.id.imageView;
    ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
    if (logoImage == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new LogoBinding((LinearLayout) rootView, logoImage);
  }
}
