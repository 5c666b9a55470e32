/*
 * Binds the shopping screen layout and exposes each child as a public field. The root is a
 * ConstraintLayout holding a toolbar area, an app bar, bottom navigation, a content container and
 * several icon buttons. inflate builds the view tree and hands it to bind. bind finds every
 * required child by id in a fixed order and only then constructs the binding, so a caller either
 * gets all twenty references or an exception. The root view is stored twice, as rootView and as
 * mainLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/** ViewBinding class for {@link R.layout#activity_shopping} */
public final class ActivityShoppingBinding {
  /**
   * The same object as mainLayout; getRoot returns it so the caller can place it in the view
   * hierarchy.
   */
  @NonNull
  private final ConstraintLayout rootView;

  public final ImageView actionBtnImage;

  public final LinearLayout actionBtnLayout;

  public final ImageView actionExternalShops;

  public final ImageView actionHelp;

  public final ImageView actionReload;

  public final ImageView actionRestrictedState;

  public final LinearLayout alertButton;

  /**
   * Filled from the id app_bar_layout, which is a LinearLayout and a different view from the
   * AppBarLayout held in appbar.
   */
  public final LinearLayout appBarLayoutContainer;

  public final AppBarLayout appbar;

  public final BottomNavigationView bottomNavigation;

  public final FrameLayout container;

  public final LinearLayout externalShopsButton;

  public final LinearLayout helpButton;

  public final LinearLayout layoutToolbarTitle;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is identical to
   * rootView.
   */
  public final ConstraintLayout mainLayout;

  public final ImageView mainBackgroundImage;

  public final LinearLayout reloadButton;

  public final Toolbar toolbar;

  public final ImageView toolbarLogo;

  public final TextView toolbarTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityShoppingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView actionBtnImage, @NonNull LinearLayout actionBtnLayout,
      @NonNull ImageView actionExternalShops, @NonNull ImageView actionHelp,
      @NonNull ImageView actionReload, @NonNull ImageView actionRestrictedState,
      @NonNull LinearLayout alertButton, @NonNull LinearLayout appBarLayoutContainer,
      @NonNull AppBarLayout appbar, @NonNull BottomNavigationView bottomNavigation,
      @NonNull FrameLayout container, @NonNull LinearLayout externalShopsButton,
      @NonNull LinearLayout helpButton, @NonNull LinearLayout layoutToolbarTitle,
      @NonNull ConstraintLayout mainLayout, @NonNull ImageView mainBackgroundImage,
      @NonNull LinearLayout reloadButton, @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionBtnImage = actionBtnImage;
    this.actionBtnLayout = actionBtnLayout;
    this.actionExternalShops = actionExternalShops;
    this.actionHelp = actionHelp;
    this.actionReload = actionReload;
    this.actionRestrictedState = actionRestrictedState;
    this.alertButton = alertButton;
    this.appBarLayoutContainer = appBarLayoutContainer;
    this.appbar = appbar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.externalShopsButton = externalShopsButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.mainLayout = mainLayout;
    this.mainBackgroundImage = mainBackgroundImage;
    this.reloadButton = reloadButton;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShoppingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes cannot be turned into layout params here, so
    // whoever attaches the view later has to supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShoppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false means the returned view is the layout's own root, not the parent,
    // so bind can cast it to ConstraintLayout. Attachment is then done by hand, which needs a
    // non-null parent when attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_shopping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShoppingBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.action_btn_image;
      // Each lookup casts the found view to its field's type, so a view of another class under the
      // same id raises ClassCastException instead of the missing-view error.
      ImageView actionBtnImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionBtnImage == null) {
        break missingId;
      }

      id = R.id.action_btn_layout;
      LinearLayout actionBtnLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayout == null) {
        break missingId;
      }

      id = R.id.action_external_shops;
      ImageView actionExternalShops = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionExternalShops == null) {
        break missingId;
      }

      id = R.id.action_help;
      ImageView actionHelp = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionHelp == null) {
        break missingId;
      }

      id = R.id.actionReload;
      ImageView actionReload = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      id = R.id.action_restricted_state;
      ImageView actionRestrictedState = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionRestrictedState == null) {
        break missingId;
      }

      id = R.id.alert_button;
      LinearLayout alertButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      // The id app_bar_layout fills appBarLayoutContainer; the AppBarLayout comes from the
      // separate id appbar, looked up next.
      id = R.id.app_bar_layout;
      LinearLayout appBarLayoutContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (appBarLayoutContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = (BottomNavigationView) ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.external_shops_button;
      LinearLayout externalShopsButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (externalShopsButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      // The root is cast without a lookup and before the remaining checks, so a root of the wrong
      // type throws ClassCastException even if later children are also missing.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.mainBackgroundImage;
      ImageView mainBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImage == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      LinearLayout reloadButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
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

      // Reached only after all nineteen lookups succeed. Many arguments share a type, so a swap
      // would still compile, and the argument order must follow the constructor's parameter list
      // exactly.
      return new ActivityShoppingBinding((ConstraintLayout) rootView, actionBtnImage,
          actionBtnLayout, actionExternalShops, actionHelp, actionReload, actionRestrictedState,
          alertButton, appBarLayoutContainer, appbar, bottomNavigation, container,
          externalShopsButton, helpButton, layoutToolbarTitle, mainLayout, mainBackgroundImage,
          reloadButton, toolbar, toolbarLogo, toolbarTitle);
    }
    // id still holds the last value assigned before the break, which is the first id whose view
    // was not found. For example, if only R.id.appbar is absent, the first eight lookups succeed
    // and the message ends in appbar's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
