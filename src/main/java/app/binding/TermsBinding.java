package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the terms step: the license container, accept box and buttons.
 */
public final class TermsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView acceptTermsText;

  @NonNull
  public final CheckBox acceptCheckBox;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  private TermsBinding(@NonNull LinearLayout rootView, @NonNull TextView acceptTermsText, @NonNull CheckBox acceptCheckBox, @NonNull Button cancelButton, @NonNull Button okButton) {
    this.rootView = rootView;
    this.acceptTermsText = acceptTermsText;
    this.acceptCheckBox = acceptCheckBox;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TermsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TermsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TermsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.acceptTermsText;
      TextView acceptTermsText = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsText == null) {
        break missingId;
      }

      id = R.id.acceptCheckBox;
      CheckBox acceptCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (acceptCheckBox == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      return new TermsBinding((LinearLayout) rootView, acceptTermsText, acceptCheckBox, cancelButton, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
