/*
 * Inflates the user info layout and binds its seven required children by id into final fields.
 * inflate always inflates detached, attaches only on request and then calls bind. bind tries the
 * ids in field order and throws a NullPointerException naming the first absent one, so an instance
 * is built only when every view is present.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the user info screen: name, phone with its change button, consumer number with its copy button, and the app version.
 */
public final class SettingsUserInfoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView userNameText;

  @NonNull
  public final TextView phoneNumberText;

  @NonNull
  public final Button changePhoneButton;

  @NonNull
  public final TextView consumerNumberTitle;

  @NonNull
  public final TextView consumerNumberText;

  @NonNull
  public final Button copyConsumerNumberButton;

  @NonNull
  public final TextView versionText;

  private SettingsUserInfoBinding(@NonNull LinearLayout rootView, @NonNull TextView userNameText, @NonNull TextView phoneNumberText, @NonNull Button changePhoneButton, @NonNull TextView consumerNumberTitle, @NonNull TextView consumerNumberText, @NonNull Button copyConsumerNumberButton, @NonNull TextView versionText) {
    this.rootView = rootView;
    this.userNameText = userNameText;
    this.phoneNumberText = phoneNumberText;
    this.changePhoneButton = changePhoneButton;
    this.consumerNumberTitle = consumerNumberTitle;
    this.consumerNumberText = consumerNumberText;
    this.copyConsumerNumberButton = copyConsumerNumberButton;
    this.versionText = versionText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsUserInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no container layout params apply and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsUserInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and adding the root by hand keeps bind on the layout root. attachToParent
    // true with a null parent throws in addView.
    View root = inflater.inflate(R.layout.settings_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsUserInfoBinding bind(@NonNull View rootView) {
    int id;
    // Each failed check breaks out of this block with id still set, so the code after it reports
    // exactly that view. For example, it reports R.id.versionText if only the last lookup failed.
    missingId: {
      id = R.id.userNameText;
      TextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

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

      id = R.id.consumerNumberTitle;
      TextView consumerNumberTitle = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberTitle == null) {
        break missingId;
      }

      id = R.id.consumerNumberText;
      TextView consumerNumberText = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberText == null) {
        break missingId;
      }

      id = R.id.copyConsumerNumberButton;
      // Buttons are looked up as Button, so a layout that uses another view class for them fails
      // the implicit cast.
      Button copyConsumerNumberButton = ViewBindings.findChildViewById(rootView, id);
      if (copyConsumerNumberButton == null) {
        break missingId;
      }

      id = R.id.versionText;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast.
      return new SettingsUserInfoBinding((LinearLayout) rootView, userNameText, phoneNumberText, changePhoneButton, consumerNumberTitle, consumerNumberText, copyConsumerNumberButton, versionText);
    }
    // getResourceName gives the id's full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
