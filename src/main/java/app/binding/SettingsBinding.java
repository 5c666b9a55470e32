/*
 * Binds an already-inflated settings layout to typed fields: LinearLayout rows, TableLayout
 * groups, ToggleButtons, a SwitchCompat, a Spinner, texts and a Button. There is no inflate
 * method, so callers inflate the layout themselves and pass the root to bind. bind resolves
 * nineteen required children by ID in a fixed order and constructs the binding only when all are
 * present; otherwise it throws, naming the first missing ID. The constructor stores each reference
 * one to one, so its parameter order must match the argument order in bind's return statement.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class SettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout appLockPinButton;

  @NonNull
  public final TableLayout darkModeComponent;

  @NonNull
  public final ImageView darkModeIcon;

  /**
   * Bound from R.id.dark_mode_save_button as a TableLayout. The Button itself is
   * settingsDarkModeSaveButton, bound from R.id.settings_dark_mode_save_button, so keep the two
   * apart when editing.
   */
  @NonNull
  public final TableLayout darkModeSaveLayout;

  /**
   * Bound from R.id.dark_mode_switch as a TableLayout. The actual SwitchCompat is
   * settingsDarkModeSwitchSystem.
   */
  @NonNull
  public final TableLayout darkModeSwitchLayout;

  @NonNull
  public final LinearLayout settingsAddEmail;

  @NonNull
  public final LinearLayout settingsChangePasswordButton;

  @NonNull
  public final LinearLayout settingsChangePinButton;

  @NonNull
  public final LinearLayout settingsChangeUser;

  @NonNull
  public final TextView settingsDarkModeAppText;

  /**
   * Moon and sun are two separate ToggleButtons, and nothing in this binding links their checked
   * states.
   */
  @NonNull
  public final ToggleButton settingsDarkModeButtonMoon;

  @NonNull
  public final ToggleButton settingsDarkModeButtonSun;

  @NonNull
  public final Button settingsDarkModeSaveButton;

  @NonNull
  public final TextView settingsDarkModeSaveText;

  @NonNull
  public final SwitchCompat settingsDarkModeSwitchSystem;

  @NonNull
  public final TextView settingsDarkModeSystemText;

  @NonNull
  public final Spinner settingsLanguageSpinner;

  @NonNull
  public final LinearLayout settingsLostPasswordButton;

  @NonNull
  public final LinearLayout settingsManageUserInfo;

  /**
   * Takes twenty references and stores them one to one. Because the constructor is private, bind
   * is the only way to obtain an instance.
   */
  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout appLockPinButton,
      @NonNull TableLayout darkModeComponent, @NonNull ImageView darkModeIcon,
      @NonNull TableLayout darkModeSaveLayout, @NonNull TableLayout darkModeSwitchLayout,
      @NonNull LinearLayout settingsAddEmail, @NonNull LinearLayout settingsChangePasswordButton,
      @NonNull LinearLayout settingsChangePinButton, @NonNull LinearLayout settingsChangeUser,
      @NonNull TextView settingsDarkModeAppText, @NonNull ToggleButton settingsDarkModeButtonMoon,
      @NonNull ToggleButton settingsDarkModeButtonSun, @NonNull Button settingsDarkModeSaveButton,
      @NonNull TextView settingsDarkModeSaveText,
      @NonNull SwitchCompat settingsDarkModeSwitchSystem,
      @NonNull TextView settingsDarkModeSystemText, @NonNull Spinner settingsLanguageSpinner,
      @NonNull LinearLayout settingsLostPasswordButton,
      @NonNull LinearLayout settingsManageUserInfo) {
    this.rootView = rootView;
    this.appLockPinButton = appLockPinButton;
    this.darkModeComponent = darkModeComponent;
    this.darkModeIcon = darkModeIcon;
    this.darkModeSaveLayout = darkModeSaveLayout;
    this.darkModeSwitchLayout = darkModeSwitchLayout;
    this.settingsAddEmail = settingsAddEmail;
    this.settingsChangePasswordButton = settingsChangePasswordButton;
    this.settingsChangePinButton = settingsChangePinButton;
    this.settingsChangeUser = settingsChangeUser;
    this.settingsDarkModeAppText = settingsDarkModeAppText;
    this.settingsDarkModeButtonMoon = settingsDarkModeButtonMoon;
    this.settingsDarkModeButtonSun = settingsDarkModeButtonSun;
    this.settingsDarkModeSaveButton = settingsDarkModeSaveButton;
    this.settingsDarkModeSaveText = settingsDarkModeSaveText;
    this.settingsDarkModeSwitchSystem = settingsDarkModeSwitchSystem;
    this.settingsDarkModeSystemText = settingsDarkModeSystemText;
    this.settingsLanguageSpinner = settingsLanguageSpinner;
    this.settingsLostPasswordButton = settingsLostPasswordButton;
    this.settingsManageUserInfo = settingsManageUserInfo;
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id, looks up the child and breaks on null, so id always ends on the first
    // missing view. For example, if settings_dark_mode_button_sun is absent, eleven lookups have
    // already passed, the message names that ID, and the seven lookups after it never run.
    missingId: {
      id = R.id.app_lock_pin_button;
      LinearLayout appLockPinButton = ViewBindings.findChildViewById(rootView, id);
      if (appLockPinButton == null) {
        break missingId;
      }

      id = R.id.dark_mode_component;
      TableLayout darkModeComponent = ViewBindings.findChildViewById(rootView, id);
      if (darkModeComponent == null) {
        break missingId;
      }

      id = R.id.dark_mode_icon;
      ImageView darkModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (darkModeIcon == null) {
        break missingId;
      }

      // findChildViewById takes its return type from the variable, so the view with this ID must
      // really be a TableLayout. Otherwise the assignment throws ClassCastException instead of the
      // missing-ID error.
      id = R.id.dark_mode_save_button;
      TableLayout darkModeSaveLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSaveLayout == null) {
        break missingId;
      }

      id = R.id.dark_mode_switch;
      TableLayout darkModeSwitchLayout = ViewBindings.findChildViewById(rootView, id);
      if (darkModeSwitchLayout == null) {
        break missingId;
      }

      id = R.id.settings_add_email;
      LinearLayout settingsAddEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddEmail == null) {
        break missingId;
      }

      id = R.id.settings_change_password_button;
      LinearLayout settingsChangePasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangePasswordButton == null) {
        break missingId;
      }

      id = R.id.settings_change_pin_button;
      LinearLayout settingsChangePinButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangePinButton == null) {
        break missingId;
      }

      id = R.id.settings_change_user;
      LinearLayout settingsChangeUser = ViewBindings.findChildViewById(rootView, id);
      if (settingsChangeUser == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_app_text;
      TextView settingsDarkModeAppText = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeAppText == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_button_moon;
      ToggleButton settingsDarkModeButtonMoon = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeButtonMoon == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_button_sun;
      ToggleButton settingsDarkModeButtonSun = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeButtonSun == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_save_button;
      Button settingsDarkModeSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSaveButton == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_save_text;
      TextView settingsDarkModeSaveText = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSaveText == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_switch_system;
      // SwitchCompat comes from AndroidX AppCompat, so the layout must declare that class at this
      // ID, not the platform Switch.
      SwitchCompat settingsDarkModeSwitchSystem = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSwitchSystem == null) {
        break missingId;
      }

      id = R.id.settings_dark_mode_system_text;
      TextView settingsDarkModeSystemText = ViewBindings.findChildViewById(rootView, id);
      if (settingsDarkModeSystemText == null) {
        break missingId;
      }

      id = R.id.settings_language_spinner;
      // The Spinner is bound like any other child; this binding sets no adapter or selection on
      // it.
      Spinner settingsLanguageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (settingsLanguageSpinner == null) {
        break missingId;
      }

      id = R.id.settings_lost_password_button;
      LinearLayout settingsLostPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsLostPasswordButton == null) {
        break missingId;
      }

      id = R.id.settings_manage_user_info;
      LinearLayout settingsManageUserInfo = ViewBindings.findChildViewById(rootView, id);
      if (settingsManageUserInfo == null) {
        break missingId;
      }

      // The root is cast only here, after all nineteen lookups. A root that is not a LinearLayout
      // therefore passes every ID check and then throws ClassCastException.
      return new SettingsBinding((LinearLayout) rootView, appLockPinButton, darkModeComponent,
          darkModeIcon, darkModeSaveLayout, darkModeSwitchLayout, settingsAddEmail,
          settingsChangePasswordButton, settingsChangePinButton, settingsChangeUser,
          settingsDarkModeAppText, settingsDarkModeButtonMoon, settingsDarkModeButtonSun,
          settingsDarkModeSaveButton, settingsDarkModeSaveText, settingsDarkModeSwitchSystem,
          settingsDarkModeSystemText, settingsLanguageSpinner, settingsLostPasswordButton,
          settingsManageUserInfo);
    }
    // Reached only through a break. The resource name of the failing ID becomes part of the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

}
