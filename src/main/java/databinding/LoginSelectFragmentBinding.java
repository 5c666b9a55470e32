/*
 * View binding for the login_select_fragment layout. Inflate creates the views, and bind resolves
 * eight required views by id, in a fixed order, into final fields, so the login screen's code can
 * use them without lookups or null checks.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.views.GoogleSignInView;

/**
 * Typed references for the login choice: email, tickets, virtual and Google sign-in buttons and the partner row.
 */
public final class LoginSelectFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView partnerLogo;

  @NonNull
  public final LinearLayout partnerLayout;

  @NonNull
  public final TextView partnerNameText;

  @NonNull
  public final Button emailLoginButton;

  @NonNull
  public final Button ticketsButton;

  @NonNull
  public final Button virtualLoginButton;

  /**
   * A custom view class: the layout must declare this id with GoogleSignInView or a subclass, or
   * the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final GoogleSignInView googleSignInButton;

  @NonNull
  public final LinearLayout hiddenGroup;

  private LoginSelectFragmentBinding(@NonNull LinearLayout rootView, @NonNull ImageView partnerLogo, @NonNull LinearLayout partnerLayout, @NonNull TextView partnerNameText, @NonNull Button emailLoginButton, @NonNull Button ticketsButton, @NonNull Button virtualLoginButton, @NonNull GoogleSignInView googleSignInButton, @NonNull LinearLayout hiddenGroup) {
    this.rootView = rootView;
    this.partnerLogo = partnerLogo;
    this.partnerLayout = partnerLayout;
    this.partnerNameText = partnerNameText;
    this.emailLoginButton = emailLoginButton;
    this.ticketsButton = ticketsButton;
    this.virtualLoginButton = virtualLoginButton;
    this.googleSignInButton = googleSignInButton;
    this.hiddenGroup = hiddenGroup;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginSelectFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no layout params from a container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSelectFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left to addView below, so with attachToParent true the parent must not be null.
    View root = inflater.inflate(R.layout.login_select_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSelectFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run from partnerLogo to hiddenGroup. With several views missing, the message names
    // the earliest, for example ticketsButton when both it and hiddenGroup are absent.
    missingId: {
      id = R.id.partnerLogo;
      // findChildViewById searches the root's descendants, not the root itself.
      ImageView partnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (partnerLogo == null) {
        break missingId;
      }

      id = R.id.partnerLayout;
      LinearLayout partnerLayout = ViewBindings.findChildViewById(rootView, id);
      if (partnerLayout == null) {
        break missingId;
      }

      id = R.id.partnerNameText;
      TextView partnerNameText = ViewBindings.findChildViewById(rootView, id);
      if (partnerNameText == null) {
        break missingId;
      }

      id = R.id.emailLoginButton;
      Button emailLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (emailLoginButton == null) {
        break missingId;
      }

      id = R.id.ticketsButton;
      Button ticketsButton = ViewBindings.findChildViewById(rootView, id);
      if (ticketsButton == null) {
        break missingId;
      }

      id = R.id.virtualLoginButton;
      Button virtualLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (virtualLoginButton == null) {
        break missingId;
      }

      id = R.id.googleSignInButton;
      GoogleSignInView googleSignInButton = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInButton == null) {
        break missingId;
      }

      id = R.id.hiddenGroup;
      LinearLayout hiddenGroup = ViewBindings.findChildViewById(rootView, id);
      if (hiddenGroup == null) {
        break missingId;
      }

      // Reached only when all eight lookups found a view; the root itself must be a LinearLayout.
      return new LoginSelectFragmentBinding((LinearLayout) rootView, partnerLogo, partnerLayout, partnerNameText, emailLoginButton, ticketsButton, virtualLoginButton, googleSignInButton, hiddenGroup);
    }
    // Turns the last id tried into its resource name, in the form package:id/name, for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
