/*
 * Inflates the fragment_activation_code layout, or wraps an existing one, and exposes the
 * phone-number text, change-phone button, activation-code input, details toggle, details panel and
 * next button. All six are looked up directly under the root in the order listed, with no nested
 * bindings. A binding exists only if every one of them is found. The constructor is private, so
 * inflate and bind are the only ways to obtain one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the activation-code step: the number, the code field and the buttons.
 */
public final class RegistrationBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView phoneNumberText;

  @NonNull
  public final Button changePhoneButton;

  @NonNull
  public final TextInputLayout activationCodeInput;

  @NonNull
  public final TextView detailsToggle;

  @NonNull
  public final LinearLayout detailsLayout;

  @NonNull
  public final Button nextButton;

  private RegistrationBinding(@NonNull LinearLayout rootView, @NonNull TextView phoneNumberText, @NonNull Button changePhoneButton, @NonNull TextInputLayout activationCodeInput, @NonNull TextView detailsToggle, @NonNull LinearLayout detailsLayout, @NonNull Button nextButton) {
    this.rootView = rootView;
    this.phoneNumberText = phoneNumberText;
    this.changePhoneButton = changePhoneButton;
    this.activationCodeInput = activationCodeInput;
    this.detailsToggle = detailsToggle;
    this.detailsLayout = detailsLayout;
    this.nextButton = nextButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Builds a parentless tree; the three-argument form is needed when layout params from a
    // container matter.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout inflated is fragment_activation_code, not one named after this class. parent only
    // supplies layout params, since attachToRoot is false.
    View root = inflater.inflate(R.layout.fragment_activation_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.phoneNumberText;
      TextView phoneNumberText = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberText == null) {
        break missingId;
      }

      id = R.id.changePhoneButton;
      Button changePhoneButton = ViewBindings.findChildViewById(rootView, id);
      if (changePhoneButton == null) {
        break missingId;
      }

      id = R.id.activationCodeInput;
      TextInputLayout activationCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (activationCodeInput == null) {
        break missingId;
      }

      // The toggle and the panel are separate lookups; binding only stores both references and
      // links them in no way.
      id = R.id.detailsToggle;
      TextView detailsToggle = ViewBindings.findChildViewById(rootView, id);
      if (detailsToggle == null) {
        break missingId;
      }

      id = R.id.detailsLayout;
      LinearLayout detailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (detailsLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException after all
      // six lookups pass.
      return new RegistrationBinding((LinearLayout) rootView, phoneNumberText, changePhoneButton, activationCodeInput, detailsToggle, detailsLayout, nextButton);
    }
    // id is the first missing view in lookup order; if phoneNumberText is absent, no later view is
    // searched at all.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
