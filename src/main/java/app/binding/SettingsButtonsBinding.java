/*
 * Binds a LinearLayout of settings controls: three LinearLayouts bound from button ids, plus an
 * alert badge made of an image, its RelativeLayout container and a number TextView. There is no
 * inflate, so the view must already exist. bind checks the six children in order, throws naming
 * the first one missing, and otherwise builds the binding.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class SettingsButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The badge views are bound separately, so the layout must give the image, its container and its
   * number text each their own id.
   */
  @NonNull
  public final ImageView alertTag;

  @NonNull
  public final RelativeLayout alertTagLayout;

  @NonNull
  public final TextView alertTagNumber;

  /**
   * Bound from an id with a settings prefix. The field names are shortened, so search the layout
   * by the id strings used in bind.
   */
  @NonNull
  public final LinearLayout manageTravelcardsButton;

  @NonNull
  public final LinearLayout ticketCodeCouponButton;

  @NonNull
  public final LinearLayout toggleOptionsButton;

  /**
   * Private, so only bind builds instances, and only after every lookup has returned non-null.
   */
  private SettingsButtonsBinding(@NonNull LinearLayout rootView, @NonNull ImageView alertTag,
      @NonNull RelativeLayout alertTagLayout, @NonNull TextView alertTagNumber,
      @NonNull LinearLayout manageTravelcardsButton,
      @NonNull LinearLayout ticketCodeCouponButton,
      @NonNull LinearLayout toggleOptionsButton) {
    this.rootView = rootView;
    this.alertTag = alertTag;
    this.alertTagLayout = alertTagLayout;
    this.alertTagNumber = alertTagNumber;
    this.manageTravelcardsButton = manageTravelcardsButton;
    this.ticketCodeCouponButton = ticketCodeCouponButton;
    this.toggleOptionsButton = toggleOptionsButton;
  }

  @NonNull
  public static SettingsButtonsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // A failed lookup breaks with id left on that view. If the coupon button alone is missing, the
    // message names settings_ticket_code_and_coupon_code_button and the toggle button is never
    // looked up.
    missingId: {
      id = R.id.alertTag;
      ImageView alertTag = ViewBindings.findChildViewById(rootView, id);
      if (alertTag == null) {
        break missingId;
      }

      id = R.id.alertTagLayout;
      RelativeLayout alertTagLayout = ViewBindings.findChildViewById(rootView, id);
      if (alertTagLayout == null) {
        break missingId;
      }

      id = R.id.alertTagNumber;
      TextView alertTagNumber = ViewBindings.findChildViewById(rootView, id);
      if (alertTagNumber == null) {
        break missingId;
      }

      id = R.id.settings_manage_travelcards_button;
      LinearLayout manageTravelcardsButton = ViewBindings.findChildViewById(rootView, id);
      if (manageTravelcardsButton == null) {
        break missingId;
      }

      id = R.id.settings_ticket_code_and_coupon_code_button;
      LinearLayout ticketCodeCouponButton = ViewBindings.findChildViewById(rootView, id);
      if (ticketCodeCouponButton == null) {
        break missingId;
      }

      id = R.id.settings_toggle_options_button;
      LinearLayout toggleOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (toggleOptionsButton == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a root of another type throws
      // ClassCastException here.
      return new SettingsButtonsBinding((LinearLayout) rootView, alertTag, alertTagLayout,
          alertTagNumber, manageTravelcardsButton, ticketCodeCouponButton, toggleOptionsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
