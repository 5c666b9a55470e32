/*
 * Binds the lost-password layout, holding typed references to its texts, email input wrapper,
 * buttons and an included progress spinner. inflate builds the view tree and passes its root to
 * bind. bind looks up seven children in a fixed order and wraps the included view in its own
 * ProgressSpinnerBinding. Any absent child stops the lookup and throws NullPointerException naming
 * that child's id, so a returned binding is always complete.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the lost-password window: email field, message, buttons and progress.
 */
public final class LostPasswordBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final TextView descriptionView;

  /**
   * Typed as the material TextInputLayout container, not the edit field inside it; the text itself
   * is reached through that layout's edit text.
   */
  @NonNull
  public final TextInputLayout emailInputLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button backButton;

  /**
   * Wraps the included spinner view in its own binding, so the spinner's children are reached
   * through this field rather than directly.
   */
  @NonNull
  public final ProgressSpinnerBinding progressInclude;

  private LostPasswordBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backgroundImage, @NonNull TextView descriptionView, @NonNull TextInputLayout emailInputLayout, @NonNull TextView messageText, @NonNull Button submitButton, @NonNull Button backButton, @NonNull ProgressSpinnerBinding progressInclude) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.descriptionView = descriptionView;
    this.emailInputLayout = emailInputLayout;
    this.messageText = messageText;
    this.submitButton = submitButton;
    this.backButton = backButton;
    this.progressInclude = progressInclude;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LostPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LostPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, so it returns the lost_password root; passing true would
    // return parent and make bind search the wrong tree.
    View root = inflater.inflate(R.layout.lost_password, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LostPasswordBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.descriptionView;
      TextView descriptionView = ViewBindings.findChildViewById(rootView, id);
      if (descriptionView == null) {
        break missingId;
      }

      id = R.id.emailInputLayout;
      TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInputLayout == null) {
        break missingId;
      }

      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.progressInclude;
      // Kept as a plain View because the include's root type is left to
      // ProgressSpinnerBinding.bind, which may throw its own missing-view error after all six
      // plain lookups have passed.
      View progressIncludeView = ViewBindings.findChildViewById(rootView, id);
      if (progressIncludeView == null) {
        break missingId;
      }
      ProgressSpinnerBinding progressInclude = ProgressSpinnerBinding.bind(progressIncludeView);

      // The root is cast last, so a layout that has every child but a root other than
      // RelativeLayout fails with ClassCastException, not with the missing-view error.
      return new LostPasswordBinding((RelativeLayout) rootView, backgroundImage, descriptionView, emailInputLayout, messageText, submitButton, backButton, progressInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
