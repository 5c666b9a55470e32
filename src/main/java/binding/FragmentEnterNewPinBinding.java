/*
 * Inflates the new-PIN layout and resolves its ten required children into final fields. inflate
 * always inflates detached, attaches only on request and then delegates to bind. bind looks the
 * ids up in declaration order and stops at the first missing one, naming it in a
 * NullPointerException. So a layout without pinField3 fails with that name even if later views are
 * also absent.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the new-PIN step: four digit fields, visibility toggle, remember switch and submit.
 */
public final class FragmentEnterNewPinBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView helpButton;

  /**
   * The row that holds the digit fields. pinField1 to pinField4 are looked up from the root, not
   * from this row, so they only need to be somewhere in the layout.
   */
  @NonNull
  public final LinearLayout pinContainer;

  /**
   * Four separate EditText views, one per digit position from 1 to 4; this binding does not join
   * their text.
   */
  @NonNull
  public final EditText pinField1;

  @NonNull
  public final EditText pinField2;

  @NonNull
  public final EditText pinField3;

  @NonNull
  public final EditText pinField4;

  @NonNull
  public final ImageView visibilityToggle;

  @NonNull
  public final SwitchCompat rememberSwitch;

  @NonNull
  public final Button hideKeyboardButton;

  @NonNull
  public final Button submitButton;

  private FragmentEnterNewPinBinding(@NonNull LinearLayout rootView, @NonNull ImageView helpButton, @NonNull LinearLayout pinContainer, @NonNull EditText pinField1, @NonNull EditText pinField2, @NonNull EditText pinField3, @NonNull EditText pinField4, @NonNull ImageView visibilityToggle, @NonNull SwitchCompat rememberSwitch, @NonNull Button hideKeyboardButton, @NonNull Button submitButton) {
    this.rootView = rootView;
    this.helpButton = helpButton;
    this.pinContainer = pinContainer;
    this.pinField1 = pinField1;
    this.pinField2 = pinField2;
    this.pinField3 = pinField3;
    this.pinField4 = pinField4;
    this.visibilityToggle = visibilityToggle;
    this.rememberSwitch = rememberSwitch;
    this.hideKeyboardButton = hideKeyboardButton;
    this.submitButton = submitButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEnterNewPinBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEnterNewPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and calling addView afterwards keeps bind working on the layout root
    // itself. attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.fragment_enter_new_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnterNewPinBinding bind(@NonNull View rootView) {
    // id is overwritten before each lookup, so after a break it identifies exactly the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.helpButton;
      ImageView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.pinContainer;
      LinearLayout pinContainer = ViewBindings.findChildViewById(rootView, id);
      if (pinContainer == null) {
        break missingId;
      }

      id = R.id.pinField1;
      EditText pinField1 = ViewBindings.findChildViewById(rootView, id);
      if (pinField1 == null) {
        break missingId;
      }

      id = R.id.pinField2;
      EditText pinField2 = ViewBindings.findChildViewById(rootView, id);
      if (pinField2 == null) {
        break missingId;
      }

      id = R.id.pinField3;
      EditText pinField3 = ViewBindings.findChildViewById(rootView, id);
      if (pinField3 == null) {
        break missingId;
      }

      id = R.id.pinField4;
      EditText pinField4 = ViewBindings.findChildViewById(rootView, id);
      if (pinField4 == null) {
        break missingId;
      }

      id = R.id.visibilityToggle;
      ImageView visibilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (visibilityToggle == null) {
        break missingId;
      }

      id = R.id.rememberSwitch;
      // The layout must declare this view as SwitchCompat or a subclass, or the implicit cast on
      // assignment throws ClassCastException.
      SwitchCompat rememberSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rememberSwitch == null) {
        break missingId;
      }

      id = R.id.hideKeyboardButton;
      Button hideKeyboardButton = ViewBindings.findChildViewById(rootView, id);
      if (hideKeyboardButton == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new FragmentEnterNewPinBinding((LinearLayout) rootView, helpButton, pinContainer, pinField1, pinField2, pinField3, pinField4, visibilityToggle, rememberSwitch, hideKeyboardButton, submitButton);
    }
    // Turns the missing id into its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
