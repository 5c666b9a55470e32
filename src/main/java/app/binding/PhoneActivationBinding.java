/*
 * Collects the views of the fragment_phone_activation layout, from a nested toolbar binding
 * through the activation-code input, code field, next button, logo, phone info, code and error
 * views, and two containers. Only the three-argument inflate exists, so callers always choose a
 * parent and whether to attach. It inflates the layout and passes the root to bind. bind checks
 * eleven child ids in a fixed order and throws on the first one that is absent. The private
 * constructor sets all fields once.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the fragment_phone_activation layout.
 */
public final class PhoneActivationBinding {
  /**
   * Returned by getRoot. The view given to bind is cast to ScrollView, so any other root type
   * fails with ClassCastException.
   */
  private final ScrollView rootScrollView;

  /**
   * A nested binding rather than a plain view, built from the child found under R.id.appbar.
   */
  public final ToolbarBinding appBar;

  /**
   * Typed by the project's ValidatorTextInputLayout class. bind casts the edActivationCode view to
   * it, so that view must be of this class or a subclass.
   */
  public final ValidatorTextInputLayout activationCodeLayout;

  public final Button nextButton;

  public final EditText codeEditText;

  public final ImageView logoImage;

  public final LinearLayout phoneCodeLayout;

  public final TextView phoneErrorMessage;

  public final LinearLayout phoneInfoLayout;

  public final TextView phoneNumberDisplay;

  public final RelativeLayout relativeContainer;

  public final LinearLayout subLayout;

  private PhoneActivationBinding(ScrollView rootScrollView, ToolbarBinding appBar,
      Button nextButton, ValidatorTextInputLayout activationCodeLayout,
      EditText codeEditText, ImageView logoImage,
      LinearLayout phoneCodeLayout, TextView phoneErrorMessage,
      LinearLayout phoneInfoLayout, TextView phoneNumberDisplay,
      RelativeLayout relativeContainer, LinearLayout subLayout) {
    this.rootScrollView = rootScrollView;
    this.appBar = appBar;
    this.nextButton = nextButton;
    this.activationCodeLayout = activationCodeLayout;
    this.codeEditText = codeEditText;
    this.logoImage = logoImage;
    this.phoneCodeLayout = phoneCodeLayout;
    this.phoneErrorMessage = phoneErrorMessage;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeContainer = relativeContainer;
    this.subLayout = subLayout;
  }

  public ScrollView getRoot() {
    return rootScrollView;
  }

  public static PhoneActivationBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing the parent while attach is false gives the root the parent's layout params but
    // returns the root itself. When attachToParent is false, parent may be null. When it is true,
    // parent must not be null, or addView throws.
    View root = inflater.inflate(R.layout.fragment_phone_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneActivationBinding bind(View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Built as soon as the appbar view is found, before btnNext is checked, so it exists even
      // when a later lookup breaks out.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      Button nextButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      // Unlike the plain widget casts, this one depends on the layout declaring the project's own
      // view class at this id.
      ValidatorTextInputLayout activationCodeLayout = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (activationCodeLayout == null) {
        break missingId;
      }

      id = R.id.editTextCode;
      EditText codeEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (codeEditText == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phone_code_layout;
      LinearLayout phoneCodeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeLayout == null) {
        break missingId;
      }

      id = R.id.phone_error_message;
      TextView phoneErrorMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneErrorMessage == null) {
        break missingId;
      }

      id = R.id.phone_info_layout;
      LinearLayout phoneInfoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneInfoLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_display;
      TextView phoneNumberDisplay = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberDisplay == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeContainer == null) {
        break missingId;
      }

      id = R.id.subLayout;
      LinearLayout subLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // Reached only after all eleven lookups succeed. The constructor takes nextButton before
      // activationCodeLayout, unlike the field order, so arguments must follow the parameter list.
      return new PhoneActivationBinding((ScrollView) rootView, appBar, nextButton,
          activationCodeLayout, codeEditText, logoImage, phoneCodeLayout, phoneErrorMessage,
          phoneInfoLayout, phoneNumberDisplay, relativeContainer, subLayout);
    }
    // The break leaves id at the failed lookup. For example, if phone_error_message is absent
    // after the first five were found, the message names that id and the remaining four are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
