/*
 * Wraps the enter_pin layout in typed fields: the PIN area and input, the error text, the keypad,
 * the biometric block with its retry button, and the footer with cancel. inflate builds the layout
 * without attaching, optionally adds it to parent, then calls bind. bind finds the eight ids in a
 * fixed order. It returns a binding only when all are present and otherwise throws
 * NullPointerException naming the first one missing. The fields are final, so one binding always
 * refers to the same views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the old-PIN page: dots, the hidden PIN field, error text, biometric and cancel.
 */
public final class EnterPinBinding {
  /**
   * The root is cast from the view passed to bind, so a top-level view other than a LinearLayout
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout pinArea;

  /**
   * Typed as EditText, so callers read the PIN with getText and can attach a TextWatcher without
   * casting.
   */
  @NonNull
  public final EditText pinInput;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final LinearLayout keypadLayout;

  /**
   * biometricLayout and biometricRetryButton are bound separately, so callers can hide the whole
   * block or only the button.
   */
  @NonNull
  public final LinearLayout biometricLayout;

  @NonNull
  public final Button biometricRetryButton;

  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final Button cancelButton;

  private EnterPinBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout pinArea, @NonNull EditText pinInput, @NonNull TextView errorText, @NonNull LinearLayout keypadLayout, @NonNull LinearLayout biometricLayout, @NonNull Button biometricRetryButton, @NonNull LinearLayout footerLayout, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.pinArea = pinArea;
    this.pinInput = pinInput;
    this.errorText = errorText;
    this.keypadLayout = keypadLayout;
    this.biometricLayout = biometricLayout;
    this.biometricRetryButton = biometricRetryButton;
    this.footerLayout = footerLayout;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPinBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EnterPinBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout root itself. Attaching is done
    // below by hand.
    View root = inflater.inflate(R.layout.enter_pin, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPinBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block with id left on the missing view. The only way out
    // without an error is the return inside.
    missingId: {
      // The order of the checks sets the error: with pinArea and cancelButton both absent, the
      // message names pinArea.
      id = R.id.pinArea;
      LinearLayout pinArea = ViewBindings.findChildViewById(rootView, id);
      if (pinArea == null) {
        break missingId;
      }

      id = R.id.pinInput;
      // A view at this id that is not an EditText fails the assignment with ClassCastException
      // instead of the missing-view error.
      EditText pinInput = ViewBindings.findChildViewById(rootView, id);
      if (pinInput == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.keypadLayout;
      LinearLayout keypadLayout = ViewBindings.findChildViewById(rootView, id);
      if (keypadLayout == null) {
        break missingId;
      }

      id = R.id.biometricLayout;
      LinearLayout biometricLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometricLayout == null) {
        break missingId;
      }

      id = R.id.biometricRetryButton;
      Button biometricRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (biometricRetryButton == null) {
        break missingId;
      }

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // Reached only when all eight views were found.
      return new EnterPinBinding((LinearLayout) rootView, pinArea, pinInput, errorText, keypadLayout, biometricLayout, biometricRetryButton, footerLayout, cancelButton);
    }
    // Reached only by a break. id holds the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
