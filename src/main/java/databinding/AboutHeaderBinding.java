/*
 * Binds the about_header layout by finding its one required view, and fails with that view's
 * resource name when it is absent.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Holds the views of the about screen's header (about_header layout): its info icon.
 */
public final class AboutHeaderBinding {
  private final LinearLayout rootView;

  public final ImageView infoIcon;

  private AboutHeaderBinding(LinearLayout rootView, ImageView infoIcon) {
    this.rootView = rootView;
    this.infoIcon = infoIcon;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AboutHeaderBinding bind(View rootView) {
    int id = R.id.info_icon;
    ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
    if (infoIcon == null) {
      // getResourceName turns the id into its full package:id/name text for the message.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root must be a LinearLayout, or the cast fails.
    return new AboutHeaderBinding((LinearLayout) rootView, infoIcon);
  }
}
