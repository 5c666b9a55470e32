/*
 * Inflates or binds the virtual-user settings fragment layout on a CoordinatorLayout root. It
 * combines two logos, a registered-features text and two nested bindings for option blocks. bind
 * checks each view in order and hands each nested block's view to SettingsOptionsBinding.bind or
 * SettingsInfoBinding.bind, so their own children are checked there too. Only the three-argument
 * inflate is provided.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class VirtualUserSettingsBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found under a logo id whose name differs from the field name.
   */
  @NonNull
  public final ImageView appLogo;

  @NonNull
  public final TextView registeredFeatures;

  /**
   * Built by SettingsOptionsBinding.bind, so the options view must itself be a LinearLayout
   * holding its three buttons and the language spinner.
   */
  @NonNull
  public final SettingsOptionsBinding virtualUserOptions;

  @NonNull
  public final SettingsInfoBinding virtualUserOtherOptions;

  @NonNull
  public final ImageView viewLogo;

  private VirtualUserSettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageView appLogo, @NonNull TextView registeredFeatures,
      @NonNull SettingsOptionsBinding virtualUserOptions,
      @NonNull SettingsInfoBinding virtualUserOtherOptions, @NonNull ImageView viewLogo) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.registeredFeatures = registeredFeatures;
    this.virtualUserOptions = virtualUserOptions;
    this.virtualUserOtherOptions = virtualUserOtherOptions;
    this.viewLogo = viewLogo;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VirtualUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaches by hand only when asked; the parent is still passed so the inflated root gets its
    // layout params.
    View root = inflater.inflate(R.layout.fragment_native_settings_for_virtual_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VirtualUserSettingsBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // A break here leaves id on the outer view. A failure inside the nested
    // SettingsOptionsBinding.bind instead throws from that method with its own inner id, before
    // viewLogo is checked.
    missingId: {
      id = R.id.payiq_logo;
      ImageView appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }

      id = R.id.registered_features;
      TextView registeredFeatures = ViewBindings.findChildViewById(rootView, id);
      if (registeredFeatures == null) {
        break missingId;
      }

      id = R.id.settings_virtual_user_options;
      View virtualUserOptions = ViewBindings.findChildViewById(rootView, id);
      if (virtualUserOptions == null) {
        break missingId;
      }
      SettingsOptionsBinding binding_virtualUserOptions = SettingsOptionsBinding.bind(virtualUserOptions);

      id = R.id.settings_virtual_user_other_options;
      View virtualUserOtherOptions = ViewBindings.findChildViewById(rootView, id);
      if (virtualUserOtherOptions == null) {
        break missingId;
      }
      SettingsInfoBinding binding_virtualUserOtherOptions = SettingsInfoBinding.bind(virtualUserOtherOptions);

      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout for this cast.
      return new VirtualUserSettingsBinding((CoordinatorLayout) rootView, appLogo,
          registeredFeatures, binding_virtualUserOptions, binding_virtualUserOtherOptions,
          viewLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
