/*
 * Binds a product card for a flexible travel card, whose CardView root holds product name, price,
 * VAT and loading texts. It also holds a day input with decrease and increase buttons, a
 * quick-period container, an error text, and a buy area with a progress bar. The one inflate
 * method takes the parent and the attach flag explicitly. bind looks up all fifteen children in a
 * fixed order and builds the binding only if each one is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/** ViewBinding class for {@link R.layout#list_item_travelcard_flex_product} */
public final class ListItemTravelcardFlexProductBinding {
  /**
   * The inflated card itself; getRoot returns it for the caller to place in a list or container.
   */
  @NonNull
  private final CardView rootView;

  public final ConstraintLayout buyImageLayout;

  public final TextView buyText;

  public final ProgressBar loadingIcon;

  public final LinearLayout quickPeriodContainer;

  /**
   * Typed as plain View, so the layout may use any view class for the separator without breaking
   * bind.
   */
  public final View separatorLine;

  public final ImageView shopImage;

  public final Button travelcardFlexDecreaseSelectedDay;

  public final Button travelcardFlexIncreaseSelectedDay;

  public final TextView travelcardFlexInfo;

  /**
   * Typed as EditText, so the view under this id must be an EditText or a subclass, or the cast in
   * bind fails.
   */
  public final EditText travelcardFlexInputDayTextfield;

  public final TextView travelcardPeriodErrorText;

  public final TextView travelcardProductLoading;

  public final TextView travelcardProductName;

  public final TextView travelcardProductPrice;

  public final TextView travelcardProductVat;

  /**
   * Private: bind is the only caller, and it passes every argument already checked for null.
   */
  private ListItemTravelcardFlexProductBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout buyImageLayout, @NonNull TextView buyText,
      @NonNull ProgressBar loadingIcon, @NonNull LinearLayout quickPeriodContainer,
      @NonNull View separatorLine, @NonNull ImageView shopImage,
      @NonNull Button travelcardFlexDecreaseSelectedDay,
      @NonNull Button travelcardFlexIncreaseSelectedDay, @NonNull TextView travelcardFlexInfo,
      @NonNull EditText travelcardFlexInputDayTextfield, @NonNull TextView travelcardPeriodErrorText,
      @NonNull TextView travelcardProductLoading, @NonNull TextView travelcardProductName,
      @NonNull TextView travelcardProductPrice, @NonNull TextView travelcardProductVat) {
    this.rootView = rootView;
    this.buyImageLayout = buyImageLayout;
    this.buyText = buyText;
    this.loadingIcon = loadingIcon;
    this.quickPeriodContainer = quickPeriodContainer;
    this.separatorLine = separatorLine;
    this.shopImage = shopImage;
    this.travelcardFlexDecreaseSelectedDay = travelcardFlexDecreaseSelectedDay;
    this.travelcardFlexIncreaseSelectedDay = travelcardFlexIncreaseSelectedDay;
    this.travelcardFlexInfo = travelcardFlexInfo;
    this.travelcardFlexInputDayTextfield = travelcardFlexInputDayTextfield;
    this.travelcardPeriodErrorText = travelcardPeriodErrorText;
    this.travelcardProductLoading = travelcardProductLoading;
    this.travelcardProductName = travelcardProductName;
    this.travelcardProductPrice = travelcardProductPrice;
    this.travelcardProductVat = travelcardProductVat;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemTravelcardFlexProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false gives the card layout params from the parent
    // but returns the card, not the parent, so bind can cast it to CardView. With attachToParent
    // true the parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_travelcard_flex_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemTravelcardFlexProductBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.buy_image_layout;
      // Every lookup is cast to its field type, so a view of a different class under the same id
      // raises ClassCastException instead of the missing-view error.
      ConstraintLayout buyImageLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (buyImageLayout == null) {
        break missingId;
      }

      id = R.id.buy_text;
      TextView buyText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (buyText == null) {
        break missingId;
      }

      id = R.id.loadingIcon;
      ProgressBar loadingIcon = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadingIcon == null) {
        break missingId;
      }

      id = R.id.quickPeriodContainer;
      LinearLayout quickPeriodContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (quickPeriodContainer == null) {
        break missingId;
      }

      id = R.id.separator_line;
      // No cast here, matching the plain View field.
      View separatorLine = ViewBindings.findChildViewById(rootView, id);
      if (separatorLine == null) {
        break missingId;
      }

      id = R.id.shop_image;
      ImageView shopImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (shopImage == null) {
        break missingId;
      }

      // The decrease and increase buttons are looked up back to back. A layout missing both
      // reports only the decrease id, because the first failure ends the block.
      id = R.id.travelcard_flex_decrease_selected_day;
      Button travelcardFlexDecreaseSelectedDay = (Button) ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexDecreaseSelectedDay == null) {
        break missingId;
      }

      id = R.id.travelcard_flex_increase_selected_day;
      Button travelcardFlexIncreaseSelectedDay = (Button) ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexIncreaseSelectedDay == null) {
        break missingId;
      }

      id = R.id.travelcard_flex_info;
      TextView travelcardFlexInfo = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexInfo == null) {
        break missingId;
      }

      id = R.id.travelcard_flex_input_day_textfield;
      EditText travelcardFlexInputDayTextfield = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (travelcardFlexInputDayTextfield == null) {
        break missingId;
      }

      id = R.id.travelcard_period_error_text;
      TextView travelcardPeriodErrorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardPeriodErrorText == null) {
        break missingId;
      }

      id = R.id.travelcard_product_loading;
      TextView travelcardProductLoading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductLoading == null) {
        break missingId;
      }

      id = R.id.travelcard_product_name;
      TextView travelcardProductName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductName == null) {
        break missingId;
      }

      id = R.id.travelcard_product_price;
      TextView travelcardProductPrice = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductPrice == null) {
        break missingId;
      }

      id = R.id.travelcard_product_vat;
      TextView travelcardProductVat = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardProductVat == null) {
        break missingId;
      }

      // The root cast to CardView and the constructor call happen only after all fifteen lookups
      // succeed. Several arguments share the TextView type, so their order must follow the
      // constructor's parameter list exactly.
      return new ListItemTravelcardFlexProductBinding((CardView) rootView, buyImageLayout, buyText,
          loadingIcon, quickPeriodContainer, separatorLine, shopImage,
          travelcardFlexDecreaseSelectedDay, travelcardFlexIncreaseSelectedDay, travelcardFlexInfo,
          travelcardFlexInputDayTextfield, travelcardPeriodErrorText, travelcardProductLoading,
          travelcardProductName, travelcardProductPrice, travelcardProductVat);
    }
    // For example, if only travelcard_product_vat is absent, fourteen lookups succeed, id is left
    // at that last id, and the message ends in its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
