/*
 * Inflates the account email layout and binds its four required children by id, throwing with the
 * resource name of the first missing view. inflate always inflates detached, attaches only when
 * asked and then passes the root to bind. bind checks the ids in field order and builds the
 * instance only when all four are found.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the account email screen: the address field, its send button, the receipt switch and the logo.
 */
public final class SettingsAddEmailBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView payiqLogo;

  /**
   * The Material input container, not the text field itself. The field is its child and is reached
   * through the container's getEditText.
   */
  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final SwitchCompat receiptSwitch;

  private SettingsAddEmailBinding(@NonNull LinearLayout rootView, @NonNull ImageView payiqLogo, @NonNull TextInputLayout emailInputLayout, @NonNull Button sendButton, @NonNull SwitchCompat receiptSwitch) {
    this.rootView = rootView;
    this.payiqLogo = payiqLogo;
    this.emailInputLayout = emailInputLayout;
    this.sendButton = sendButton;
    this.receiptSwitch = receiptSwitch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsAddEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the view gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsAddEmailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Detached inflation followed by a manual addView keeps bind working on the layout root. A
    // true attachToParent with a null parent throws.
    View root = inflater.inflate(R.layout.settings_add_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsAddEmailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.payiq_logo;
      ImageView payiqLogo = ViewBindings.findChildViewById(rootView, id);
      if (payiqLogo == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.sendButton;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.receiptSwitch;
      // The layout must declare this view as SwitchCompat or a subclass, or the assignment throws
      // ClassCastException.
      SwitchCompat receiptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (receiptSwitch == null) {
        break missingId;
      }

      return new SettingsAddEmailBinding((LinearLayout) rootView, payiqLogo, emailInputLayout, sendButton, receiptSwitch);
    }
    // Reached only through a break; id then names the view that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
