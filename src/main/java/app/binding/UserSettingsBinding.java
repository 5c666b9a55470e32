/*
 * Collects the views of the activity_user_settings layout: an app bar with toolbar, logo and
 * title, a scrolling area of cards, four nested bindings for the card contents, and two logo
 * images. Both inflate overloads create the layout and pass the root to bind. bind checks twenty
 * child ids in a fixed order. It builds the nested bindings as their containers are found and
 * throws, naming the first absent id. The private constructor sets all twenty-one fields once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the activity_user_settings layout.
 */
public final class UserSettingsBinding {
  /**
   * Returned by getRoot. bind casts its argument to CoordinatorLayout, so a different root type
   * fails with ClassCastException.
   */
  private final CoordinatorLayout rootLayout;

  /**
   * Looked up under R.id.appbar. Do not confuse it with appBarLayoutContainer, which comes from
   * R.id.app_bar_layout and is a ConstraintLayout.
   */
  public final AppBarLayout appBar;

  public final ConstraintLayout appBarLayoutContainer;

  public final LinearLayout toolbarLogoLayout;

  public final LinearLayout toolbarTitleLayout;

  /**
   * Each of the four option cards is looked up under its own id, separate from the id of the
   * nested binding that shows its content. otherOptions gives this card, while
   * user_settings_other_options gives otherOptionsBinding.
   */
  public final CardView otherOptionsCard;

  public final ImageView brandLogo;

  public final CardView paymentMethodsCard;

  public final CardView purchaseOptionsCard;

  public final TextView registeredFeatures;

  public final Toolbar toolbar;

  public final ImageView toolbarLogo;

  public final TextView toolbarTitle;

  public final CardView userOptionsCard;

  public final ScrollView userSettingsScroll;

  /**
   * Built in bind by passing the view found at user_settings_other_options to
   * SettingsMenuBinding.bind. The other three nested bindings are built the same way from their
   * own ids.
   */
  public final SettingsMenuBinding otherOptionsBinding;

  public final PaymentMethodSummaryBinding paymentMethodsBinding;

  public final SettingsButtonsBinding purchaseOptionsBinding;

  public final SettingsBinding userOptionsBinding;

  /**
   * A plain CardView; unlike the other cards, this one has no nested binding.
   */
  public final CardView virtualUserInfoCard;

  public final ImageView viewLogo;

  private UserSettingsBinding(CoordinatorLayout rootLayout,
      ConstraintLayout appBarLayoutContainer, AppBarLayout appBar,
      LinearLayout toolbarLogoLayout, LinearLayout toolbarTitleLayout,
      CardView otherOptionsCard, ImageView brandLogo,
      CardView paymentMethodsCard, CardView purchaseOptionsCard,
      TextView registeredFeatures, Toolbar toolbar,
      ImageView toolbarLogo, TextView toolbarTitle,
      CardView userOptionsCard, ScrollView userSettingsScroll,
      SettingsMenuBinding otherOptionsBinding,
      PaymentMethodSummaryBinding paymentMethodsBinding,
      SettingsButtonsBinding purchaseOptionsBinding,
      SettingsBinding userOptionsBinding, CardView virtualUserInfoCard,
      ImageView viewLogo) {
    this.rootLayout = rootLayout;
    this.appBarLayoutContainer = appBarLayoutContainer;
    this.appBar = appBar;
    this.toolbarLogoLayout = toolbarLogoLayout;
    this.toolbarTitleLayout = toolbarTitleLayout;
    this.otherOptionsCard = otherOptionsCard;
    this.brandLogo = brandLogo;
    this.paymentMethodsCard = paymentMethodsCard;
    this.purchaseOptionsCard = purchaseOptionsCard;
    this.registeredFeatures = registeredFeatures;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
    this.userOptionsCard = userOptionsCard;
    this.userSettingsScroll = userSettingsScroll;
    this.otherOptionsBinding = otherOptionsBinding;
    this.paymentMethodsBinding = paymentMethodsBinding;
    this.purchaseOptionsBinding = purchaseOptionsBinding;
    this.userOptionsBinding = userOptionsBinding;
    this.virtualUserInfoCard = virtualUserInfoCard;
    this.viewLogo = viewLogo;
  }

  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  public static UserSettingsBinding inflate(LayoutInflater inflater) {
    // A null parent means the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  public static UserSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns this layout's root, which bind needs, rather than the
    // parent. The next lines attach it and require a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_user_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The view passed in must be a CoordinatorLayout holding all twenty ids among its descendants.
   * The first absent one, in the order below, is the one reported.
   */
  public static UserSettingsBinding bind(View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      // This id names a ConstraintLayout, so the field holding it is called appBarLayoutContainer
      // to keep it apart from the AppBarLayout found next.
      ConstraintLayout appBarLayoutContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appBar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_logo;
      LinearLayout toolbarLogoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogoLayout == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout toolbarTitleLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      id = R.id.otherOptions;
      CardView otherOptionsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (otherOptionsCard == null) {
        break missingId;
      }

      id = R.id.payiq_logo;
      ImageView brandLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (brandLogo == null) {
        break missingId;
      }

      id = R.id.paymentMethods;
      CardView paymentMethodsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodsCard == null) {
        break missingId;
      }

      id = R.id.purchaseOptions;
      CardView purchaseOptionsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (purchaseOptionsCard == null) {
        break missingId;
      }

      id = R.id.registered_features;
      TextView registeredFeatures = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (registeredFeatures == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Cast to the androidx Toolbar imported above, so the layout must declare that class or a
      // subclass at this id.
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.userOptions;
      CardView userOptionsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (userOptionsCard == null) {
        break missingId;
      }

      id = R.id.userSettings;
      // The scrolling container inside the root, exposed as a field. getRoot returns the
      // CoordinatorLayout, not this view.
      ScrollView userSettingsScroll = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (userSettingsScroll == null) {
        break missingId;
      }

      id = R.id.user_settings_other_options;
      View otherOptions = ViewBindings.findChildViewById(rootView, id);
      if (otherOptions == null) {
        break missingId;
      }
      // Each nested binding is created right after its view is found, so earlier ones already
      // exist when a later lookup breaks out.
      SettingsMenuBinding otherOptionsBinding = SettingsMenuBinding.bind(otherOptions);

      id = R.id.user_settings_payment_methods;
      View paymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethods == null) {
        break missingId;
      }
      PaymentMethodSummaryBinding paymentMethodsBinding = PaymentMethodSummaryBinding.bind(paymentMethods);

      id = R.id.user_settings_purchase_options;
      View purchaseOptions = ViewBindings.findChildViewById(rootView, id);
      if (purchaseOptions == null) {
        break missingId;
      }
      SettingsButtonsBinding purchaseOptionsBinding = SettingsButtonsBinding.bind(purchaseOptions);

      id = R.id.user_settings_user_options;
      View userOptions = ViewBindings.findChildViewById(rootView, id);
      if (userOptions == null) {
        break missingId;
      }
      // The last nested binding. Only the virtual user info card and view_logo remain to be
      // checked.
      SettingsBinding userOptionsBinding = SettingsBinding.bind(userOptions);

      id = R.id.user_settings_virtual_user_info_card;
      CardView virtualUserInfoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (virtualUserInfoCard == null) {
        break missingId;
      }

      id = R.id.view_logo;
      ImageView viewLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The constructor takes appBarLayoutContainer before appBar, unlike the field order, so the
      // arguments must follow the parameter list and not the declarations.
      return new UserSettingsBinding((CoordinatorLayout) rootView, appBarLayoutContainer, appBar,
          toolbarLogoLayout, toolbarTitleLayout, otherOptionsCard, brandLogo, paymentMethodsCard,
          purchaseOptionsCard, registeredFeatures, toolbar, toolbarLogo, toolbarTitle,
          userOptionsCard, userSettingsScroll, otherOptionsBinding, paymentMethodsBinding,
          purchaseOptionsBinding, userOptionsBinding, virtualUserInfoCard, viewLogo);
    }
    // For example, if user_settings_purchase_options is absent, the first fifteen views and two
    // nested bindings were found, id still holds that value, and its resource name is reported.
    // The last three ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
