/*
 * Inflates the registration email and password page and binds its children by id into final
 * fields, throwing with the resource name of the first missing one. The toolbar child is wrapped
 * in ToolbarBinding, so its inner views are reached through toolbar. The two input fields are
 * bound as ValidatorTextInputLayout. inflate always inflates detached, attaches only on request
 * and delegates to bind.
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
import app.binding.ToolbarBinding;
import net.payiq.kilpilahti.R;
import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;

/**
 * Typed references for the registration email and password page.
 */
public final class FragmentRegistrationLoginBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView hintView;

  @NonNull
  public final LinearLayout contentView;

  /**
   * The layout must declare this view as ValidatorTextInputLayout or a subclass, or the assignment
   * in bind throws ClassCastException.
   */
  @NonNull
  public final ValidatorTextInputLayout emailLayout;

  @NonNull
  public final ValidatorTextInputLayout passwordLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView footerHelp;

  private FragmentRegistrationLoginBinding(@NonNull LinearLayout rootView, @NonNull ToolbarBinding toolbar, @NonNull TextView hintView, @NonNull LinearLayout contentView, @NonNull ValidatorTextInputLayout emailLayout, @NonNull ValidatorTextInputLayout passwordLayout, @NonNull Button nextButton, @NonNull TextView footerHelp) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.hintView = hintView;
    this.contentView = contentView;
    this.emailLayout = emailLayout;
    this.passwordLayout = passwordLayout;
    this.nextButton = nextButton;
    this.footerHelp = footerHelp;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegistrationLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegistrationLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflated detached and then added by hand when asked, so bind sees the layout root. A
    // true flag with a null parent throws.
    View root = inflater.inflate(R.layout.fragment_registration_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRegistrationLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      // Looked up as a plain View because it is wrapped next. The null check comes first, so
      // ToolbarBinding.bind is never given null.
      View toolbarView = ViewBindings.findChildViewById(rootView, id);
      if (toolbarView == null) {
        break missingId;
      }
      ToolbarBinding toolbar = ToolbarBinding.bind(toolbarView);

      id = R.id.hintView;
      TextView hintView = ViewBindings.findChildViewById(rootView, id);
      if (hintView == null) {
        break missingId;
      }

      id = R.id.contentView;
      LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      ValidatorTextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      ValidatorTextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.footerHelp;
      TextView footerHelp = ViewBindings.findChildViewById(rootView, id);
      if (footerHelp == null) {
        break missingId;
      }

      // The root must be a LinearLayout. The toolbar is stored as its binding, not as the raw
      // view.
      return new FragmentRegistrationLoginBinding((LinearLayout) rootView, toolbar, hintView, contentView, emailLayout, passwordLayout, nextButton, footerHelp);
    }
    // id still holds the last id tried, so the message names the view that was missing, for
    // example emailLayout when that lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
