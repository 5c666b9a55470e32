/*
 * Wraps the content section of the purchase screen: a LinearLayout whose only required child is
 * the details section. That child is handed to PurchaseDetailsBinding, so callers reach detail
 * widgets through one extra hop, content.details.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Content block of the purchase screen, holding the product details.
 */
public final class PurchaseContentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PurchaseDetailsBinding details;

  private PurchaseContentBinding(@NonNull LinearLayout rootView, @NonNull PurchaseDetailsBinding details) {
    this.rootView = rootView;
    this.details = details;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.details;
      View details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }
      // A view missing inside details throws from PurchaseDetailsBinding.bind with that inner id,
      // not with R.id.details, and nothing here catches it.
      PurchaseDetailsBinding binding_details = PurchaseDetailsBinding.bind(details);

      return new PurchaseContentBinding((LinearLayout) rootView, binding_details);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
