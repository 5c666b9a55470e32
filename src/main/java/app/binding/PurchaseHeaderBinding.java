/*
 * Wraps the header section of the purchase screen, a LinearLayout holding an ImageView under
 * R.id.icon and a TextView under R.id.title. bind is the only entry point, and
 * PurchaseActivityBinding calls it on the view it finds under R.id.header.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Header of the purchase screen: an icon and the product name.
 */
public final class PurchaseHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView title;

  private PurchaseHeaderBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon, @NonNull TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search is limited to this header's subtree, so the payment section's own icon and
      // title views never match here.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PurchaseHeaderBinding((LinearLayout) rootView, icon, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
