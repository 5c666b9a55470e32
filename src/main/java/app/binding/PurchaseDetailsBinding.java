/*
 * Collects ten required children of the product-details LinearLayout: three text views, three
 * icons, three row containers and the display container. All are looked up directly under the
 * given root, with no nested bindings. The rows are exposed as LinearLayouts alongside their
 * icons, so callers can act on a whole row or on its parts separately.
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
 * Product details of the purchase screen: description, reservation, validity and terms rows, and the payment display entries.
 */
public final class PurchaseDetailsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final LinearLayout displayContainer;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView reservationIcon;

  @NonNull
  public final LinearLayout reservationRow;

  @NonNull
  public final TextView reservationText;

  @NonNull
  public final ImageView termsIcon;

  @NonNull
  public final LinearLayout termsRow;

  @NonNull
  public final ImageView validityIcon;

  @NonNull
  public final LinearLayout validityRow;

  private PurchaseDetailsBinding(@NonNull LinearLayout rootView, @NonNull TextView descriptionText, @NonNull LinearLayout displayContainer, @NonNull TextView infoText, @NonNull ImageView reservationIcon, @NonNull LinearLayout reservationRow, @NonNull TextView reservationText, @NonNull ImageView termsIcon, @NonNull LinearLayout termsRow, @NonNull ImageView validityIcon, @NonNull LinearLayout validityRow) {
    this.rootView = rootView;
    this.descriptionText = descriptionText;
    this.displayContainer = displayContainer;
    this.infoText = infoText;
    this.reservationIcon = reservationIcon;
    this.reservationRow = reservationRow;
    this.reservationText = reservationText;
    this.termsIcon = termsIcon;
    this.termsRow = termsRow;
    this.validityIcon = validityIcon;
    this.validityRow = validityRow;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDetailsBinding bind(@NonNull View rootView) {
    // findChildViewById casts the found view to the declared variable type. A view of the wrong
    // class under a matching id therefore throws ClassCastException at the assignment, not the
    // missing-view NullPointerException.
    int id;
    missingId: {
      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.displayContainer;
      LinearLayout displayContainer = ViewBindings.findChildViewById(rootView, id);
      if (displayContainer == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.reservationIcon;
      ImageView reservationIcon = ViewBindings.findChildViewById(rootView, id);
      if (reservationIcon == null) {
        break missingId;
      }

      // Row and text are both searched by id from the details root, so how they are nested inside
      // the layout does not matter to binding.
      id = R.id.reservationRow;
      LinearLayout reservationRow = ViewBindings.findChildViewById(rootView, id);
      if (reservationRow == null) {
        break missingId;
      }

      id = R.id.reservationText;
      TextView reservationText = ViewBindings.findChildViewById(rootView, id);
      if (reservationText == null) {
        break missingId;
      }

      id = R.id.termsIcon;
      ImageView termsIcon = ViewBindings.findChildViewById(rootView, id);
      if (termsIcon == null) {
        break missingId;
      }

      id = R.id.termsRow;
      LinearLayout termsRow = ViewBindings.findChildViewById(rootView, id);
      if (termsRow == null) {
        break missingId;
      }

      id = R.id.validityIcon;
      ImageView validityIcon = ViewBindings.findChildViewById(rootView, id);
      if (validityIcon == null) {
        break missingId;
      }

      id = R.id.validityRow;
      LinearLayout validityRow = ViewBindings.findChildViewById(rootView, id);
      if (validityRow == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list. Several neighbouring
      // parameters share a type (three ImageViews, four LinearLayouts), so a swapped pair would
      // still compile but bind the wrong views.
      return new PurchaseDetailsBinding((LinearLayout) rootView, descriptionText, displayContainer, infoText, reservationIcon, reservationRow, reservationText, termsIcon, termsRow, validityIcon, validityRow);
    }
    // id holds whichever lookup failed first in the order above; for example, validityRow is
    // reported only when all nine before it were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
