/*
 * Holds typed references to the views of the products list fragment layout, including a
 * RecyclerView, a SwipeRefreshLayout and a nested binding built from the fabs view. inflate
 * creates the tree from the layout resource and passes its root to bind. bind resolves thirteen
 * required children by ID in a fixed order and builds the FabsBinding as soon as the fabs view is
 * found. It returns a binding only when every lookup succeeds; otherwise it throws a
 * NullPointerException naming the first ID not found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class ProductsListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout buttons;

  @NonNull
  public final CardView emptyView;

  /**
   * A nested binding built from the view with ID fabs, not the raw view itself.
   */
  @NonNull
  public final FabsBinding fabs;

  @NonNull
  public final Button historyButton;

  @NonNull
  public final FrameLayout listFrame;

  @NonNull
  public final RelativeLayout loadingProductsLayout;

  @NonNull
  public final TextView offlineViewErrorText;

  @NonNull
  public final RecyclerView productDisplayList;

  /**
   * The same object as rootView, so this field and getRoot() both expose the root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final Button shopButton;

  @NonNull
  public final Button showProductsButton;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView waitForProductsText;

  @NonNull
  public final LinearLayout waitForProductsView;

  private ProductsListBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout buttons,
      @NonNull CardView emptyView, @NonNull FabsBinding fabs, @NonNull Button historyButton,
      @NonNull FrameLayout listFrame, @NonNull RelativeLayout loadingProductsLayout,
      @NonNull TextView offlineViewErrorText, @NonNull RecyclerView productDisplayList,
      @NonNull RelativeLayout container, @NonNull Button shopButton,
      @NonNull Button showProductsButton, @NonNull SwipeRefreshLayout swipeRefresh,
      @NonNull TextView waitForProductsText, @NonNull LinearLayout waitForProductsView) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.emptyView = emptyView;
    this.fabs = fabs;
    this.historyButton = historyButton;
    this.listFrame = listFrame;
    this.loadingProductsLayout = loadingProductsLayout;
    this.offlineViewErrorText = offlineViewErrorText;
    this.productDisplayList = productDisplayList;
    this.container = container;
    this.shopButton = shopButton;
    this.showProductsButton = showProductsButton;
    this.swipeRefresh = swipeRefresh;
    this.waitForProductsText = waitForProductsText;
    this.waitForProductsView = waitForProductsView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached and then added manually. With attachToParent true the parent
    // must be non-null, or addView throws a NullPointerException. With false, the parent only
    // supplies layout params for inflation.
    View root = inflater.inflate(R.layout.fragment_products_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductsListBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it on the failing ID. For example, if
    // everything except swiperefresh is present, ten lookups succeed and the message names
    // swiperefresh. waitForProductsTxt and waitForProductsView are then never checked.
    missingId: {
      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.emptyView;
      CardView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fabs;
      View fabs = ViewBindings.findChildViewById(rootView, id);
      if (fabs == null) {
        break missingId;
      }
      // FabsBinding.bind runs right after fabs is found, so any exception it throws surfaces ahead
      // of a later missing ID such as historyButton.
      FabsBinding binding_fabs = FabsBinding.bind(fabs);

      id = R.id.historyButton;
      Button historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.listFrame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.loading_products_layout;
      RelativeLayout loadingProductsLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsLayout == null) {
        break missingId;
      }

      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorText = ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorText == null) {
        break missingId;
      }

      id = R.id.product_display_list;
      RecyclerView productDisplayList = ViewBindings.findChildViewById(rootView, id);
      if (productDisplayList == null) {
        break missingId;
      }

      // This cast happens before the last five lookups. A root that is not a RelativeLayout
      // therefore throws ClassCastException here, even if shopButton or a later ID is also
      // missing.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.shopButton;
      Button shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.showProductsButton;
      Button showProductsButton = ViewBindings.findChildViewById(rootView, id);
      if (showProductsButton == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.waitForProductsTxt;
      TextView waitForProductsText = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsText == null) {
        break missingId;
      }

      id = R.id.waitForProductsView;
      LinearLayout waitForProductsView = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsView == null) {
        break missingId;
      }

      return new ProductsListBinding((RelativeLayout) rootView, buttons, emptyView, binding_fabs,
          historyButton, listFrame, loadingProductsLayout, offlineViewErrorText, productDisplayList,
          container, shopButton, showProductsButton, swipeRefresh, waitForProductsText,
          waitForProductsView);
    }
    // getResourceName turns the numeric ID into its full resource name for the message. The
    // exception raised is a NullPointerException whose text carries that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
