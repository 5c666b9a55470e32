/*
 * Inflates the payment waiting page and binds its cancel panel and title by id, throwing a
 * NullPointerException that names the first missing one. Only the three-argument inflate exists
 * here, so callers always pass a parent and an attach flag.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding of the waiting page shown while a payment app handles the payment: a title and a
 * cancel panel.
 */
public final class FragmentPaymentPageBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as a plain View, so the layout may use any view class for it.
   */
  @NonNull
  public final View cancelPanel;

  @NonNull
  public final TextView titleText;

  private FragmentPaymentPageBinding(@NonNull RelativeLayout rootView, @NonNull View cancelPanel,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cancelPanel = cancelPanel;
    this.titleText = titleText;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPaymentPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand, so bind always gets the layout root. A true
    // attachToParent with a null parent throws in addView.
    View root = inflater.inflate(R.layout.fragment_payment_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPaymentPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancelPanel;
      View cancelPanel = ViewBindings.findChildViewById(rootView, id);
      if (cancelPanel == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Succeeds only when the layout root is a RelativeLayout.
      return new FragmentPaymentPageBinding((RelativeLayout) rootView, cancelPanel, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
