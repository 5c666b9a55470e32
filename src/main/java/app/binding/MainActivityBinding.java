/*
 * Gives typed access to the toolbar, app bar, action buttons, content container and bottom
 * navigation of the activity_main layout. The inflate overloads inflate that layout without
 * attaching it, optionally add it to a parent, and pass the root to bind, which looks up
 * twenty-three children by id in a fixed order. A missing child stops bind with a
 * NullPointerException naming that id. Otherwise the root, cast to ConstraintLayout, is stored
 * both as the private root and as the public mainLayout field.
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
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import net.payiq.kilpilahti.R;

/**
 * All fields are final and assigned once in the private constructor, with no setters, so a binding
 * always points at the view tree it was built from.
 */
public final class MainActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names come from the ids with underscores dropped and camelCase applied, so
   * action_btn_image becomes actionBtnImage; ids such as actionLocation are already camelCase and
   * keep their name.
   */
  @NonNull
  public final ImageView actionBtnImage;

  @NonNull
  public final LinearLayout actionBtnLayout;

  @NonNull
  public final ImageView actionExternalShops;

  @NonNull
  public final ImageView actionHelp;

  @NonNull
  public final ImageView actionLocation;

  @NonNull
  public final ImageView actionReload;

  @NonNull
  public final ImageView actionRestrictedState;

  @NonNull
  public final ImageView actionSearch;

  @NonNull
  public final LinearLayout alertButton;

  /**
   * appBarLayout is a LinearLayout found under R.id.app_bar_layout, while appBar is the
   * AppBarLayout found under R.id.appbar; despite the similar names, they are different views.
   */
  @NonNull
  public final LinearLayout appBarLayout;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final BottomNavigationView bottomNavigation;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final LinearLayout externalShopsButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  @NonNull
  public final LinearLayout locationButton;

  /**
   * Not looked up by id: bind sets it to the root itself, so mainLayout and getRoot return the
   * same ConstraintLayout object.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ImageView mainBackgroundImage;

  @NonNull
  public final LinearLayout mainSearchButton;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  /**
   * Takes the root plus the twenty-four public views in the order bind resolves them; since this
   * is the only constructor and it is private, instances come from bind alone.
   */
  private MainActivityBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView actionBtnImage,
      @NonNull LinearLayout actionBtnLayout, @NonNull ImageView actionExternalShops,
      @NonNull ImageView actionHelp, @NonNull ImageView actionLocation,
      @NonNull ImageView actionReload, @NonNull ImageView actionRestrictedState,
      @NonNull ImageView actionSearch, @NonNull LinearLayout alertButton,
      @NonNull LinearLayout appBarLayout, @NonNull AppBarLayout appBar,
      @NonNull BottomNavigationView bottomNavigation, @NonNull FrameLayout container,
      @NonNull LinearLayout externalShopsButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout layoutToolbarTitle, @NonNull LinearLayout locationButton,
      @NonNull ConstraintLayout mainLayout, @NonNull ImageView mainBackgroundImage,
      @NonNull LinearLayout mainSearchButton, @NonNull LinearLayout reloadButton,
      @NonNull Toolbar toolbar, @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionBtnImage = actionBtnImage;
    this.actionBtnLayout = actionBtnLayout;
    this.actionExternalShops = actionExternalShops;
    this.actionHelp = actionHelp;
    this.actionLocation = actionLocation;
    this.actionReload = actionReload;
    this.actionRestrictedState = actionRestrictedState;
    this.actionSearch = actionSearch;
    this.alertButton = alertButton;
    this.appBarLayout = appBarLayout;
    this.appBar = appBar;
    this.bottomNavigation = bottomNavigation;
    this.container = container;
    this.externalShopsButton = externalShopsButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.locationButton = locationButton;
    this.mainLayout = mainLayout;
    this.mainBackgroundImage = mainBackgroundImage;
    this.mainSearchButton = mainSearchButton;
    this.reloadButton = reloadButton;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): the root is created with no parent and gets no
   * layout params derived from one.
   */
  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true, so the returned root is the layout's
    // own top view rather than the parent; addView below does the attaching, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainActivityBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Any failed lookup breaks out of this block with id left at the failing id; only the return
    // at the end of the block leaves without throwing.
    missingId: {
      // The order of these lookups decides which id is reported: if both toolbar and container are
      // absent, container is checked first and is the one named.
      id = R.id.action_btn_image;
      ImageView actionBtnImage = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnImage == null) {
        break missingId;
      }

      id = R.id.action_btn_layout;
      LinearLayout actionBtnLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayout == null) {
        break missingId;
      }

      id = R.id.action_external_shops;
      ImageView actionExternalShops = ViewBindings.findChildViewById(rootView, id);
      if (actionExternalShops == null) {
        break missingId;
      }

      id = R.id.action_help;
      ImageView actionHelp = ViewBindings.findChildViewById(rootView, id);
      if (actionHelp == null) {
        break missingId;
      }

      id = R.id.actionLocation;
      ImageView actionLocation = ViewBindings.findChildViewById(rootView, id);
      if (actionLocation == null) {
        break missingId;
      }

      id = R.id.actionReload;
      ImageView actionReload = ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      id = R.id.action_restricted_state;
      ImageView actionRestrictedState = ViewBindings.findChildViewById(rootView, id);
      if (actionRestrictedState == null) {
        break missingId;
      }

      id = R.id.action_search;
      ImageView actionSearch = ViewBindings.findChildViewById(rootView, id);
      if (actionSearch == null) {
        break missingId;
      }

      id = R.id.alert_button;
      LinearLayout alertButton = ViewBindings.findChildViewById(rootView, id);
      if (alertButton == null) {
        break missingId;
      }

      id = R.id.app_bar_layout;
      LinearLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appbar;
      // The result is cast to the variable's type on assignment, so a view of another class under
      // this id fails with ClassCastException rather than being reported as missing.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.bottom_navigation;
      BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavigation == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.external_shops_button;
      LinearLayout externalShopsButton = ViewBindings.findChildViewById(rootView, id);
      if (externalShopsButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      id = R.id.locationButton;
      LinearLayout locationButton = ViewBindings.findChildViewById(rootView, id);
      if (locationButton == null) {
        break missingId;
      }

      // This cast sits in the middle of the sequence and leaves id unchanged. A root that is not a
      // ConstraintLayout therefore throws ClassCastException here, before mainBackgroundImage and
      // the remaining views are looked up.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.mainBackgroundImage;
      ImageView mainBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (mainBackgroundImage == null) {
        break missingId;
      }

      id = R.id.main_search_button;
      LinearLayout mainSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (mainSearchButton == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is cast again for the private field; it is the same object already held in
      // mainLayout.
      return new MainActivityBinding((ConstraintLayout) rootView, actionBtnImage, actionBtnLayout,
          actionExternalShops, actionHelp, actionLocation, actionReload, actionRestrictedState,
          actionSearch, alertButton, appBarLayout, appBar, bottomNavigation, container,
          externalShopsButton, helpButton, layoutToolbarTitle, locationButton, mainLayout,
          mainBackgroundImage, mainSearchButton, reloadButton, toolbar, toolbarLogo, toolbarTitle);
    }
    // Reached only through a break; getResourceName expands id into its package:type/entry name,
    // for example ending in id/toolbar_logo when that was the first view in the order above not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
