/*
 * Wraps the payment section of the purchase screen: a LinearLayout holding a change button, an
 * icon and two text lines. It is built through bind from the view that PurchaseActivityBinding
 * finds under R.id.payment.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * The payment method of the purchase screen: icon, name, details and the button to change it.
 */
public final class PurchasePaymentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button changeButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private PurchasePaymentBinding(@NonNull LinearLayout rootView, @NonNull Button changeButton, @NonNull ImageView icon, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.changeButton = changeButton;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchasePaymentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run changeButton, icon, subtitle, title; the first absent one ends the block and
      // is the one reported.
      id = R.id.changeButton;
      Button changeButton = ViewBindings.findChildViewById(rootView, id);
      if (changeButton == null) {
        break missingId;
      }

      // R.id.icon and R.id.title are also used by PurchaseHeaderBinding. Searching only under this
      // section's root keeps the two pairs apart.
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PurchasePaymentBinding((LinearLayout) rootView, changeButton, icon, subtitle, title);
    }
    // The resource name is built from the last id assigned, which is always the one whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
