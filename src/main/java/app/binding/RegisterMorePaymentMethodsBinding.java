/*
 * Wraps an already inflated LinearLayout and its three buttons: back, login and register. There is
 * no inflate method, so the view tree must already exist and be passed to bind.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the buttons of the register-for-more-payment-methods page. It is only
 * bound from an included view.
 */
public final class RegisterMorePaymentMethodsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final Button registerButton;

  private RegisterMorePaymentMethodsBinding(@NonNull LinearLayout rootView,
      @NonNull Button backButton, @NonNull Button loginButton, @NonNull Button registerButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.loginButton = loginButton;
    this.registerButton = registerButton;
  }

  @NonNull
  public static RegisterMorePaymentMethodsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      // All three buttons are required; a layout without registerButton fails the whole bind even
      // when back and login are present.
      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      return new RegisterMorePaymentMethodsBinding((LinearLayout) rootView, backButton, loginButton,
          registerButton);
    }
    // Converting the id to its resource name keeps the message readable, for example ending in
    // id/loginButton when that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
