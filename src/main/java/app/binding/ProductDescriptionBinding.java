/*
 * Binds the product description layout, exposing its logo, title, description, price, VAT and
 * amount texts and the validity rows with their icons. bind takes the include's own root and
 * resolves fourteen children in the alphabetical order of their field names. It returns a binding
 * only when every child is present. The first absent child ends the search, and its id is named in
 * a NullPointerException.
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
 * Typed references for the product details shown on the repurchase page. It is only bound from an
 * included view.
 */
public final class ProductDescriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView amountIcon;

  @NonNull
  public final TextView amountText;

  @NonNull
  public final TextView descriptionText;

  /**
   * Held as its own LinearLayout found below the root, separate from rootView, which has no getter
   * here.
   */
  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView titleText;

  /**
   * Each validity row pairs an ImageView icon with a TextView, and the two are looked up
   * independently, so a row missing only its icon still fails the whole bind.
   */
  @NonNull
  public final ImageView validFromIcon;

  @NonNull
  public final TextView validFromText;

  @NonNull
  public final ImageView validToIcon;

  @NonNull
  public final TextView validToText;

  @NonNull
  public final ImageView validityIcon;

  @NonNull
  public final TextView validityText;

  @NonNull
  public final TextView vatText;

  private ProductDescriptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView amountIcon,
      @NonNull TextView amountText, @NonNull TextView descriptionText,
      @NonNull LinearLayout detailsLayout, @NonNull ImageView logoImage,
      @NonNull TextView priceText, @NonNull TextView titleText, @NonNull ImageView validFromIcon,
      @NonNull TextView validFromText, @NonNull ImageView validToIcon,
      @NonNull TextView validToText, @NonNull ImageView validityIcon,
      @NonNull TextView validityText, @NonNull TextView vatText) {
    this.rootView = rootView;
    this.amountIcon = amountIcon;
    this.amountText = amountText;
    this.descriptionText = descriptionText;
    this.detailsLayout = detailsLayout;
    this.logoImage = logoImage;
    this.priceText = priceText;
    this.titleText = titleText;
    this.validFromIcon = validFromIcon;
    this.validFromText = validFromText;
    this.validToIcon = validToIcon;
    this.validToText = validToText;
    this.validityIcon = validityIcon;
    this.validityText = validityText;
    this.vatText = vatText;
  }

  @NonNull
  public static ProductDescriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.amountIcon;
      // findChildViewById is generic, so the cast is implied by the target variable's type; a view
      // found under this id but of another class fails with ClassCastException at this assignment
      // rather than with the missing-view error.
      ImageView amountIcon = ViewBindings.findChildViewById(rootView, id);
      if (amountIcon == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      // detailsLayout is searched from the root like the rest, so views inside it are found
      // without going through it first.
      id = R.id.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.priceText;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.validFromIcon;
      ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (validFromIcon == null) {
        break missingId;
      }

      id = R.id.validFromText;
      TextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.validToIcon;
      ImageView validToIcon = ViewBindings.findChildViewById(rootView, id);
      if (validToIcon == null) {
        break missingId;
      }

      id = R.id.validToText;
      TextView validToText = ViewBindings.findChildViewById(rootView, id);
      if (validToText == null) {
        break missingId;
      }

      id = R.id.validityIcon;
      ImageView validityIcon = ViewBindings.findChildViewById(rootView, id);
      if (validityIcon == null) {
        break missingId;
      }

      id = R.id.validityText;
      TextView validityText = ViewBindings.findChildViewById(rootView, id);
      if (validityText == null) {
        break missingId;
      }

      // vatText is checked last, so a layout missing only vatText still runs all thirteen earlier
      // lookups before throwing.
      id = R.id.vatText;
      TextView vatText = ViewBindings.findChildViewById(rootView, id);
      if (vatText == null) {
        break missingId;
      }

      // The root is cast after all fourteen lookups, so a root that is not a LinearLayout throws
      // ClassCastException only when every child exists.
      return new ProductDescriptionBinding((LinearLayout) rootView, amountIcon, amountText,
          descriptionText, detailsLayout, logoImage, priceText, titleText, validFromIcon,
          validFromText, validToIcon, validToText, validityIcon, validityText, vatText);
    }
    // id holds the last value assigned before the break, which is the child that failed;
    // getResourceName turns it into the package:type/name string shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
