/*
 * Binds a LinearLayout holding three LinearLayout option buttons and a language Spinner, and has
 * no inflate of its own. VirtualUserSettingsBinding calls bind on a nested view. A child missing
 * here therefore fails the outer bind too, with this class's id in the message.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class SettingsOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names are shortened from their settings-prefixed ids; the lookups in bind show the
   * mapping.
   */
  @NonNull
  public final LinearLayout addEmailButton;

  @NonNull
  public final LinearLayout changePinButton;

  @NonNull
  public final LinearLayout changeUserButton;

  @NonNull
  public final Spinner languageSpinner;

  private SettingsOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addEmailButton, @NonNull LinearLayout changePinButton,
      @NonNull LinearLayout changeUserButton, @NonNull Spinner languageSpinner) {
    this.rootView = rootView;
    this.addEmailButton = addEmailButton;
    this.changePinButton = changePinButton;
    this.changeUserButton = changeUserButton;
    this.languageSpinner = languageSpinner;
  }

  @NonNull
  public static SettingsOptionsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Lookups run in field order and stop at the first null. A missing spinner, for instance, is
    // reported only after all three buttons were found.
    missingId: {
      id = R.id.settings_add_email;
      LinearLayout addEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (addEmailButton == null) {
        break missingId;
      }

      id = R.id.settings_change_pin_button;
      LinearLayout changePinButton = ViewBindings.findChildViewById(rootView, id);
      if (changePinButton == null) {
        break missingId;
      }

      id = R.id.settings_change_user;
      LinearLayout changeUserButton = ViewBindings.findChildViewById(rootView, id);
      if (changeUserButton == null) {
        break missingId;
      }

      id = R.id.settings_language_spinner;
      Spinner languageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languageSpinner == null) {
        break missingId;
      }

      // Requires the root itself to be a LinearLayout.
      return new SettingsOptionsBinding((LinearLayout) rootView, addEmailButton, changePinButton,
          changeUserButton, languageSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
