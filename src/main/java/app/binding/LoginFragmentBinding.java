/*
 * Binds the login fragment layout, whose root is a ScrollView, and exposes fifteen child views:
 * buttons, login and password fields with their ValidatorTextInputLayout wrappers, several
 * container layouts and text views. inflate always goes through bind. bind checks every child in a
 * fixed order and throws naming the first one missing, so a returned binding never holds a null
 * field. Only the three-argument inflate exists, so callers must pass a parent argument and choose
 * whether to attach.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.kilpilahti.R;

public final class LoginFragmentBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Named the same as its own type and bound from an id of that same name.
   */
  @NonNull
  public final TextView TextView;

  @NonNull
  public final Button btnLogin;

  @NonNull
  public final Button btnLostPassword;

  @NonNull
  public final Button btnRegistration;

  @NonNull
  public final LinearLayout controlsLayout;

  @NonNull
  public final EditText edLogin;

  /**
   * The input layouts are looked up separately from the EditText fields, so each needs its own id
   * in the layout. A missing wrapper fails bind even when its EditText exists.
   */
  @NonNull
  public final ValidatorTextInputLayout edLoginInput;

  @NonNull
  public final EditText edPassword;

  @NonNull
  public final ValidatorTextInputLayout edPasswordInput;

  @NonNull
  public final LinearLayout loginLayout;

  @NonNull
  public final TextView messageReloginTxt;

  /**
   * Bound from a help id whose name does not match the field's, so search the layout for that id
   * rather than for helpImage.
   */
  @NonNull
  public final ImageView helpImage;

  /**
   * Comes from the layout id rootView and is a RelativeLayout found below the ScrollView root. It
   * is distinct from the private rootView field that getRoot returns.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TextView txtRegion;

  private LoginFragmentBinding(@NonNull ScrollView rootView, @NonNull TextView TextView,
      @NonNull Button btnLogin, @NonNull Button btnLostPassword, @NonNull Button btnRegistration,
      @NonNull LinearLayout controlsLayout, @NonNull EditText edLogin,
      @NonNull ValidatorTextInputLayout edLoginInput, @NonNull EditText edPassword,
      @NonNull ValidatorTextInputLayout edPasswordInput, @NonNull LinearLayout loginLayout,
      @NonNull TextView messageReloginTxt, @NonNull ImageView helpImage,
      @NonNull RelativeLayout rootLayout, @NonNull RelativeLayout subLayout,
      @NonNull TextView txtRegion) {
    this.rootView = rootView;
    this.TextView = TextView;
    this.btnLogin = btnLogin;
    this.btnLostPassword = btnLostPassword;
    this.btnRegistration = btnRegistration;
    this.controlsLayout = controlsLayout;
    this.edLogin = edLogin;
    this.edLoginInput = edLoginInput;
    this.edPassword = edPassword;
    this.edPasswordInput = edPasswordInput;
    this.loginLayout = loginLayout;
    this.messageReloginTxt = messageReloginTxt;
    this.helpImage = helpImage;
    this.rootLayout = rootLayout;
    this.subLayout = subLayout;
    this.txtRegion = txtRegion;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The view is attached afterwards when attachToParent
    // is true, and bind runs either way.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // The fifteen lookups run in field order, each breaking out with id set to its own view. If,
    // say, edPassword is missing, the earlier seven succeed, the message names edPassword, and
    // later views are left unchecked.
    missingId: {
      id = R.id.TextView;
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btnLostPassword;
      Button btnLostPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnLostPassword == null) {
        break missingId;
      }

      id = R.id.btnRegistration;
      Button btnRegistration = ViewBindings.findChildViewById(rootView, id);
      if (btnRegistration == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.edLogin;
      EditText edLogin = ViewBindings.findChildViewById(rootView, id);
      if (edLogin == null) {
        break missingId;
      }

      id = R.id.edLoginInput;
      ValidatorTextInputLayout edLoginInput = ViewBindings.findChildViewById(rootView, id);
      if (edLoginInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText edPassword = ViewBindings.findChildViewById(rootView, id);
      if (edPassword == null) {
        break missingId;
      }

      id = R.id.edPasswordInput;
      ValidatorTextInputLayout edPasswordInput = ViewBindings.findChildViewById(rootView, id);
      if (edPasswordInput == null) {
        break missingId;
      }

      id = R.id.loginLayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.message_relogin_txt;
      TextView messageReloginTxt = ViewBindings.findChildViewById(rootView, id);
      if (messageReloginTxt == null) {
        break missingId;
      }

      id = R.id.payiq_help;
      ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
      if (helpImage == null) {
        break missingId;
      }

      id = R.id.rootView;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.txtRegion;
      TextView txtRegion = ViewBindings.findChildViewById(rootView, id);
      if (txtRegion == null) {
        break missingId;
      }

      // The root passed in must be a ScrollView, or this cast throws after all lookups have
      // already succeeded.
      return new LoginFragmentBinding((ScrollView) rootView, TextView, btnLogin, btnLostPassword,
          btnRegistration, controlsLayout, edLogin, edLoginInput, edPassword, edPasswordInput,
          loginLayout, messageReloginTxt, helpImage, rootLayout, subLayout, txtRegion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
