/*
 * Binds activity_user_toggle_options, a LinearLayout root holding two pairs of a LinearLayout and
 * a SwitchCompat: one pair for sending receipts and one for notifications. The inflate overloads
 * create the tree and hand it to bind. bind finds all four children by id before building the
 * object, and otherwise throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

public final class UserToggleOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The button and the switch of a setting are separate views found under separate ids. bind does
   * not link them, so any click or state handling between them is up to the caller.
   */
  @NonNull
  public final LinearLayout settingsSendReceiptButton;

  @NonNull
  public final SwitchCompat settingsSendReceiptSwitch;

  @NonNull
  public final LinearLayout settingsToggleNotificationsButton;

  @NonNull
  public final SwitchCompat settingsToggleNotificationsSwitch;

  private UserToggleOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout settingsSendReceiptButton,
      @NonNull SwitchCompat settingsSendReceiptSwitch,
      @NonNull LinearLayout settingsToggleNotificationsButton,
      @NonNull SwitchCompat settingsToggleNotificationsSwitch) {
    this.rootView = rootView;
    this.settingsSendReceiptButton = settingsSendReceiptButton;
    this.settingsSendReceiptSwitch = settingsSendReceiptSwitch;
    this.settingsToggleNotificationsButton = settingsToggleNotificationsButton;
    this.settingsToggleNotificationsSwitch = settingsToggleNotificationsSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserToggleOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and no attaching, so the root receives no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserToggleOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always false so that inflate returns the new root, which bind expects. When
    // attachToParent is true, root is then added through addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_user_toggle_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserToggleOptionsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.settings_send_receipt_button;
      LinearLayout settingsSendReceiptButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsSendReceiptButton == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_switch;
      SwitchCompat settingsSendReceiptSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (settingsSendReceiptSwitch == null) {
        break missingId;
      }

      id = R.id.settings_toggle_notifications_button;
      LinearLayout settingsToggleNotificationsButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (settingsToggleNotificationsButton == null) {
        break missingId;
      }

      id = R.id.settings_toggle_notifications_switch;
      SwitchCompat settingsToggleNotificationsSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (settingsToggleNotificationsSwitch == null) {
        break missingId;
      }

      // Only reached when all four lookups succeed. The root is then cast to LinearLayout, which
      // throws ClassCastException for a root of another type.
      return new UserToggleOptionsBinding((LinearLayout) rootView, settingsSendReceiptButton,
          settingsSendReceiptSwitch, settingsToggleNotificationsButton,
          settingsToggleNotificationsSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
