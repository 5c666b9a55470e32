/*
 * Binds the activity_manage_changers layout, a LinearLayout root holding an icon, a SwitchCompat
 * with its title and three more TextViews, into final typed fields. Callers either go through the
 * inflate overloads, or call bind on a root they already have. The inflate overloads inflate
 * detached, optionally add the root to a parent, then call bind. bind checks six ids in order and
 * throws a NullPointerException naming the first missing one, so a returned binding has no null
 * fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class ManageChangersBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView changersEnabledIcon;

  /**
   * bind only finds this switch and does not read or set its checked state, so callers first see
   * whatever state the layout gives it.
   */
  @NonNull
  public final SwitchCompat enableChangersSwitch;

  @NonNull
  public final TextView enableChangersTitle;

  @NonNull
  public final TextView manageChangersDescription;

  @NonNull
  public final TextView manageChangersError;

  @NonNull
  public final TextView manageChangersStarted;

  private ManageChangersBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView changersEnabledIcon, @NonNull SwitchCompat enableChangersSwitch,
      @NonNull TextView enableChangersTitle, @NonNull TextView manageChangersDescription,
      @NonNull TextView manageChangersError, @NonNull TextView manageChangersStarted) {
    this.rootView = rootView;
    this.changersEnabledIcon = changersEnabledIcon;
    this.enableChangersSwitch = enableChangersSwitch;
    this.enableChangersTitle = enableChangersTitle;
    this.manageChangersDescription = manageChangersDescription;
    this.manageChangersError = manageChangersError;
    this.manageChangersStarted = manageChangersStarted;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageChangersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageChangersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, so the root is the layout's own LinearLayout; with attachToParent true,
    // parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_manage_changers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageChangersBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Checked in this order, so if both changers_enabled_icon and manageChangersError are
      // absent, the icon's id is the one reported because it comes first.
      id = R.id.changers_enabled_icon;
      ImageView changersEnabledIcon = ViewBindings.findChildViewById(rootView, id);
      if (changersEnabledIcon == null) {
        break missingId;
      }

      id = R.id.enable_changers_switch;
      SwitchCompat enableChangersSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableChangersSwitch == null) {
        break missingId;
      }

      id = R.id.enable_changers_title;
      TextView enableChangersTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableChangersTitle == null) {
        break missingId;
      }

      id = R.id.manageChangersDescription;
      TextView manageChangersDescription = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersDescription == null) {
        break missingId;
      }

      id = R.id.manageChangersError;
      TextView manageChangersError = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersError == null) {
        break missingId;
      }

      id = R.id.manageChangersStarted;
      TextView manageChangersStarted = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersStarted == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all six lookups succeed; any other root type throws
      // ClassCastException instead of the missing-view exception.
      return new ManageChangersBinding((LinearLayout) rootView, changersEnabledIcon,
          enableChangersSwitch, enableChangersTitle, manageChangersDescription, manageChangersError,
          manageChangersStarted);
    }
    // id still holds the failed lookup's id, such as R.id.manageChangersStarted when only the last
    // view is absent, and getResourceName turns it into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
