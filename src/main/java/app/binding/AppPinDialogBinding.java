/*
 * Gives typed handles to the fourteen child views of the app_pin_dialog layout. Calling code can
 * read the PIN field, show errors, toggle the lock switch and pick a timeout without repeated
 * findViewById calls. A binding is built by inflate followed by bind: the one-argument inflate
 * passes no parent, and the three-argument one inflates without attaching, then adds the root by
 * hand if asked. bind resolves every id before constructing anything, so a partly bound object is
 * never returned; the first absent view aborts with a NullPointerException carrying its resource
 * name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.app_pin_dialog: the PIN entry with its dots, the biometric row and the app-lock setup section.
 */
public final class AppPinDialogBinding {
  /**
   * The root is cast from the view passed to bind, so the layout's top-level view must be a
   * LinearLayout or construction fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout biometricRow;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button fingerprintButton;

  @NonNull
  public final Button forgotPinButton;

  @NonNull
  public final LinearLayout keypadLayout;

  /**
   * Typed as CompoundButton, so any CompoundButton subclass placed at this id binds. Callers get
   * isChecked and setOnCheckedChangeListener without a cast.
   */
  @NonNull
  public final CompoundButton lockSwitch;

  @NonNull
  public final EditText pinInput;

  @NonNull
  public final LinearLayout setupSection;

  @NonNull
  public final TextView timeoutLabel;

  @NonNull
  public final NumberPicker timeoutPicker;

  @NonNull
  public final TextView titleText;

  private AppPinDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout biometricRow, @NonNull Button cancelButton, @NonNull Button confirmButton, @NonNull Button doneButton, @NonNull TextView errorText, @NonNull Button fingerprintButton, @NonNull Button forgotPinButton, @NonNull LinearLayout keypadLayout, @NonNull CompoundButton lockSwitch, @NonNull EditText pinInput, @NonNull LinearLayout setupSection, @NonNull TextView timeoutLabel, @NonNull NumberPicker timeoutPicker, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.biometricRow = biometricRow;
    this.cancelButton = cancelButton;
    this.confirmButton = confirmButton;
    this.doneButton = doneButton;
    this.errorText = errorText;
    this.fingerprintButton = fingerprintButton;
    this.forgotPinButton = forgotPinButton;
    this.keypadLayout = keypadLayout;
    this.lockSwitch = lockSwitch;
    this.pinInput = pinInput;
    this.setupSection = setupSection;
    this.timeoutLabel = timeoutLabel;
    this.timeoutPicker = timeoutPicker;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppPinDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root's layout params from the XML are not resolved against any
    // container, and the root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppPinDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater, so it always returns the layout's own root.
    // bind needs that root, not the parent.
    View root = inflater.inflate(R.layout.app_pin_dialog, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent throws NullPointerException here,
      // before any lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppPinDialogBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks out of this block with id left on the missing view. The only
    // normal exit is the return inside it.
    missingId: {
      // The ids are checked in alphabetical order, which fixes which name is reported. If
      // errorText and pinInput are both absent, the message names errorText because it comes
      // first.
      id = R.id.biometricRow;
      LinearLayout biometricRow = ViewBindings.findChildViewById(rootView, id);
      if (biometricRow == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.doneButton;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.fingerprintButton;
      Button fingerprintButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintButton == null) {
        break missingId;
      }

      id = R.id.forgotPinButton;
      Button forgotPinButton = ViewBindings.findChildViewById(rootView, id);
      if (forgotPinButton == null) {
        break missingId;
      }

      id = R.id.keypadLayout;
      LinearLayout keypadLayout = ViewBindings.findChildViewById(rootView, id);
      if (keypadLayout == null) {
        break missingId;
      }

      id = R.id.lockSwitch;
      // If the view at this id is not a CompoundButton, the generic assignment throws
      // ClassCastException rather than the missing-view error.
      CompoundButton lockSwitch = ViewBindings.findChildViewById(rootView, id);
      if (lockSwitch == null) {
        break missingId;
      }

      id = R.id.pinInput;
      EditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.setupSection;
      LinearLayout setupSection = ViewBindings.findChildViewById(rootView, id);
      if (setupSection == null) {
        break missingId;
      }

      id = R.id.timeoutLabel;
      TextView timeoutLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeoutLabel == null) {
        break missingId;
      }

      id = R.id.timeoutPicker;
      NumberPicker timeoutPicker = ViewBindings.findChildViewById(rootView, id);
      if (timeoutPicker == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only after all fourteen views were found. The root cast is the last step that can
      // fail.
      return new AppPinDialogBinding((LinearLayout) rootView, biometricRow, cancelButton, confirmButton, doneButton, errorText, fingerprintButton, forgotPinButton, keypadLayout, lockSwitch, pinInput, setupSection, timeoutLabel, timeoutPicker, titleText);
    }
    // Reached only by a break, with id holding the first missing view. getResourceName turns it
    // into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
