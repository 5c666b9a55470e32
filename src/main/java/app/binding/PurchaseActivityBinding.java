/*
 * Inflates the purchase_activity layout and gathers its views into one object. Plain widgets are
 * stored directly, while each included section (toolbar, header, content, variants, price,
 * payment) is wrapped by its own binding's bind, called on the view found under that section's id.
 * Callers use inflate for a fresh tree or bind for an existing one, then reach widgets through the
 * public fields, for example price.priceText or content.details.descriptionText. Any required view
 * that is absent ends construction with a NullPointerException naming the first missing id in
 * lookup order.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * The purchase screen: the product, its options, price and payment method, and the buy button.
 */
public final class PurchaseActivityBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buyButton;

  @NonNull
  public final PurchaseContentBinding content;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final PurchaseHeaderBinding header;

  @NonNull
  public final ImageView partnerLogo;

  @NonNull
  public final PurchasePaymentBinding payment;

  @NonNull
  public final PurchasePriceBinding price;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final VariantOptionsBinding variants;

  private PurchaseActivityBinding(@NonNull LinearLayout rootView, @NonNull Button buyButton, @NonNull PurchaseContentBinding content, @NonNull TextView errorText, @NonNull PurchaseHeaderBinding header, @NonNull ImageView partnerLogo, @NonNull PurchasePaymentBinding payment, @NonNull PurchasePriceBinding price, @NonNull ScrollView scrollView, @NonNull ToolbarBinding toolbar, @NonNull VariantOptionsBinding variants) {
    this.rootView = rootView;
    this.buyButton = buyButton;
    this.content = content;
    this.errorText = errorText;
    this.header = header;
    this.partnerLogo = partnerLogo;
    this.payment = payment;
    this.price = price;
    this.scrollView = scrollView;
    this.toolbar = toolbar;
    this.variants = variants;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a detached tree: with no parent the inflater cannot supply layout params, and the
    // view is added nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards lets parent supply layout
    // params while root stays the returned view. attachToParent true requires a non-null parent
    // for addView.
    View root = inflater.inflate(R.layout.purchase_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseActivityBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order and stop at the first miss, leaving that id in id. If buyButton
    // is present but content is not, the message names the content id.
    missingId: {
      id = R.id.buyButton;
      Button buyButton = ViewBindings.findChildViewById(rootView, id);
      if (buyButton == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The nested bind searches only under the content view, so ids reused across sections, such
      // as icon and title in both header and payment, resolve to the view inside each section.
      PurchaseContentBinding binding_content = PurchaseContentBinding.bind(content);

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      PurchaseHeaderBinding binding_header = PurchaseHeaderBinding.bind(header);

      id = R.id.partnerLogo;
      ImageView partnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (partnerLogo == null) {
        break missingId;
      }

      id = R.id.payment;
      View payment = ViewBindings.findChildViewById(rootView, id);
      if (payment == null) {
        break missingId;
      }
      PurchasePaymentBinding binding_payment = PurchasePaymentBinding.bind(payment);

      id = R.id.price;
      View price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }
      PurchasePriceBinding binding_price = PurchasePriceBinding.bind(price);

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolbar = ToolbarBinding.bind(toolbar);

      id = R.id.variants;
      View variants = ViewBindings.findChildViewById(rootView, id);
      if (variants == null) {
        break missingId;
      }
      VariantOptionsBinding binding_variants = VariantOptionsBinding.bind(variants);

      // The cast requires the root to be a LinearLayout and is applied only after every lookup and
      // nested bind has succeeded.
      return new PurchaseActivityBinding((LinearLayout) rootView, buyButton, binding_content, errorText, binding_header, partnerLogo, binding_payment, binding_price, scrollView, binding_toolbar, binding_variants);
    }
    // The resource name has the form package:id/entry, so a miss on scrollView reports the entry
    // scrollView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
