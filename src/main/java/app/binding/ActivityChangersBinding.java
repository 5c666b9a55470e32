/*
 * Binds a layout whose RelativeLayout root holds an error text and a login button, and exposes
 * those two children as fields. Callers either inflate the layout through one of the inflate
 * overloads or pass an already inflated view to bind. Both paths end in bind, which looks up each
 * child by id and either returns a filled binding or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/** ViewBinding class for {@link R.layout#activity_changers} */
public final class ActivityChangersBinding {
  @NonNull
  private final RelativeLayout rootView;

  public final TextView changersErrorText;

  public final Button changersLoginButton;

  private ActivityChangersBinding(@NonNull RelativeLayout rootView, @NonNull TextView changersErrorText,
      @NonNull Button changersLoginButton) {
    this.rootView = rootView;
    this.changersErrorText = changersErrorText;
    this.changersLoginButton = changersLoginButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the parent supply layout params but
    // still returns the layout's own root, so bind can cast it to RelativeLayout. Attaching is
    // done by hand afterwards, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_changers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangersBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.changersErrorText;
      TextView changersErrorText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (changersErrorText == null) {
        break missingId;
      }

      id = R.id.changersLoginButton;
      Button changersLoginButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (changersLoginButton == null) {
        break missingId;
      }

      return new ActivityChangersBinding((RelativeLayout) rootView, changersErrorText,
          changersLoginButton);
    }
    // getResourceName turns the integer id into its resource name, so the message names the
    // missing view rather than printing a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
