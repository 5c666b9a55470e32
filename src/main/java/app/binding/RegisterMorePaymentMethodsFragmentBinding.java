/*
 * Binds fragment_register_for_more_payment_methods, whose root is a ScrollView, and exposes a logo
 * image and a nested RegisterMorePaymentMethodsBinding. inflate builds the tree and calls bind.
 * bind checks that both children exist before creating the object and otherwise throws with the
 * missing id's name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

public final class RegisterMorePaymentMethodsFragmentBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * bind fills this field from an id whose name differs from logo, so a missing-view message shows
   * that other name, not logo.
   */
  @NonNull
  public final ImageView logo;

  @NonNull
  public final RegisterMorePaymentMethodsBinding registerForMorePaymentMethods;

  private RegisterMorePaymentMethodsFragmentBinding(@NonNull ScrollView rootView,
      @NonNull ImageView logo,
      @NonNull RegisterMorePaymentMethodsBinding registerForMorePaymentMethods) {
    this.rootView = rootView;
    this.logo = logo;
    this.registerForMorePaymentMethods = registerForMorePaymentMethods;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static RegisterMorePaymentMethodsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is passed as false so that inflate returns this root. Adding it to parent is left
    // to addView, which runs only when attachToParent is true and then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_register_for_more_payment_methods, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegisterMorePaymentMethodsFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.payiqLogo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.register_for_more_payment_methods;
      View registerForMorePaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (registerForMorePaymentMethods == null) {
        break missingId;
      }
      // Only the child's existence is checked here. What RegisterMorePaymentMethodsBinding.bind
      // requires of its own children is decided in that class.
      RegisterMorePaymentMethodsBinding binding_registerForMorePaymentMethods = RegisterMorePaymentMethodsBinding.bind(registerForMorePaymentMethods);

      return new RegisterMorePaymentMethodsFragmentBinding((ScrollView) rootView, logo,
          binding_registerForMorePaymentMethods);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
