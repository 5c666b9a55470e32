/*
 * Wraps the price section of the purchase screen: a LinearLayout with two TextViews, priceText and
 * vatText. bind builds it from the view that PurchaseActivityBinding locates under R.id.price.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Price and VAT line of the purchase screen.
 */
public final class PurchasePriceBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView vatText;

  private PurchasePriceBinding(@NonNull LinearLayout rootView, @NonNull TextView priceText, @NonNull TextView vatText) {
    this.rootView = rootView;
    this.priceText = priceText;
    this.vatText = vatText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchasePriceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.priceText;
      // Only views below rootView are searched. If rootView is not a ViewGroup, the lookup returns
      // null and bind throws naming priceText.
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.vatText;
      TextView vatText = ViewBindings.findChildViewById(rootView, id);
      if (vatText == null) {
        break missingId;
      }

      // Both views must be found before this cast, and the root must then be a LinearLayout or a
      // ClassCastException follows.
      return new PurchasePriceBinding((LinearLayout) rootView, priceText, vatText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
