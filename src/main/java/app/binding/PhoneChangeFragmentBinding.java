/*
 * Gives typed access to the views of phone_change_fragment, whose root is a RelativeLayout.
 * inflate creates that tree, optionally adds it to a parent, and calls bind. bind finds each child
 * by id, wraps the appbar child in a ToolbarBinding, and passes everything to the private
 * constructor. Only the three-argument inflate is offered, so a caller always decides on a parent
 * and on attaching.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

public final class PhoneChangeFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView TextView;

  /**
   * The toolbar is kept as a ToolbarBinding, so its inner views are reached through appbar rather
   * than through fields of this class.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final AppCompatButton btnNext;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final ImageView phoneChangeBackgroundImage;

  /**
   * Typed as ValidatorTextInputLayout, so the view at phone_validator_input_layout must be that
   * class or a subclass, or the cast in bind throws ClassCastException.
   */
  @NonNull
  public final ValidatorTextInputLayout phoneValidatorInputLayout;

  @NonNull
  public final CardView purchaseCard;

  private PhoneChangeFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView TextView, @NonNull ToolbarBinding appbar,
      @NonNull AppCompatButton btnNext, @NonNull LinearLayout emailView,
      @NonNull ImageView phoneChangeBackgroundImage,
      @NonNull ValidatorTextInputLayout phoneValidatorInputLayout,
      @NonNull CardView purchaseCard) {
    this.rootView = rootView;
    this.TextView = TextView;
    this.appbar = appbar;
    this.btnNext = btnNext;
    this.emailView = emailView;
    this.phoneChangeBackgroundImage = phoneChangeBackgroundImage;
    this.phoneValidatorInputLayout = phoneValidatorInputLayout;
    this.purchaseCard = purchaseCard;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneChangeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attaching set to false lets the inflater build layout params from parent
    // while still returning the new root, which is what bind needs. If attachToParent is true and
    // parent is null, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.phone_change_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneChangeFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.TextView;
      TextView TextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.appbar;
      // Fetched as a plain View because only the ToolbarBinding built from it on the next line is
      // stored.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      AppCompatButton btnNext = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // The id is email_view although the field is emailView, so a failure message names
      // email_view.
      id = R.id.email_view;
      LinearLayout emailView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.phoneChangeBackgroundImage;
      ImageView phoneChangeBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (phoneChangeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.phone_validator_input_layout;
      ValidatorTextInputLayout phoneValidatorInputLayout = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneValidatorInputLayout == null) {
        break missingId;
      }

      id = R.id.purchaseCard;
      CardView purchaseCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (purchaseCard == null) {
        break missingId;
      }

      return new PhoneChangeFragmentBinding((RelativeLayout) rootView, TextView, binding_appbar,
          btnNext, emailView, phoneChangeBackgroundImage, phoneValidatorInputLayout,
          purchaseCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
