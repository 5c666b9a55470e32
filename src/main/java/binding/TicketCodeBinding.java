/*
 * Inflates the ticket_code layout and wraps only its root, binding no children. bind does no
 * lookups, so it cannot report a missing view; it fails only on the cast when the root is not a
 * LinearLayout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;

/**
 * Root of the ticket and coupon code screen (ticket_code); its screen looks its buttons up itself.
 */
public final class TicketCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  private TicketCodeBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and added by hand when asked; a true attachToParent needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.ticket_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketCodeBinding bind(@NonNull View rootView) {
    return new TicketCodeBinding((LinearLayout) rootView);
  }
}
