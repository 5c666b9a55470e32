/*
 * Wraps the fragment_dispute form: the dispute text, the email field wrapper, the category label
 * and spinner, and the submit and cancel buttons. inflate builds the layout without attaching it,
 * adds it to parent if asked, and passes the root to bind. bind resolves the six ids in order and
 * constructs the binding only when every one is found. The first missing view stops it with a
 * NullPointerException carrying that id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.kilpilahti.R;

/** Binding for R.layout.fragment_dispute (the purchase dispute form). */
public final class DisputeBinding {
  /**
   * The root is cast in bind, so the form's top-level view must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText disputeInput;

  /**
   * This is the Material TextInputLayout wrapper, not the text field itself. The typed address is
   * reached through its getEditText.
   */
  @NonNull
  public final TextInputLayout emailInput;

  @NonNull
  public final TextView categoryLabel;

  /**
   * The spinner's adapter and selection are not touched here, so calling code must fill it before
   * a category can be read.
   */
  @NonNull
  public final Spinner categorySpinner;

  @NonNull
  public final Button submitButton;

  @NonNull
  public final Button cancelButton;

  private DisputeBinding(@NonNull LinearLayout rootView, @NonNull EditText disputeInput,
      @NonNull TextInputLayout emailInput, @NonNull TextView categoryLabel,
      @NonNull Spinner categorySpinner, @NonNull Button submitButton, @NonNull Button cancelButton) {
    this.rootView = rootView;
    this.disputeInput = disputeInput;
    this.emailInput = emailInput;
    this.categoryLabel = categoryLabel;
    this.categorySpinner = categorySpinner;
    this.submitButton = submitButton;
    this.cancelButton = cancelButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisputeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent without attaching lets the inflater derive layout params. The manual addView
    // below keeps bind working on the inflated root either way.
    View root = inflater.inflate(R.layout.fragment_dispute, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisputeBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks to the throw with id still set to the view that was not found.
    missingId: {
      // Checked first, so a layout missing both disputeInput and cancelButton reports
      // disputeInput.
      id = R.id.disputeInput;
      EditText disputeInput = ViewBindings.findChildViewById(rootView, id);
      if (disputeInput == null) {
        break missingId;
      }
      id = R.id.emailInput;
      TextInputLayout emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }
      id = R.id.categoryLabel;
      TextView categoryLabel = ViewBindings.findChildViewById(rootView, id);
      if (categoryLabel == null) {
        break missingId;
      }
      id = R.id.categorySpinner;
      Spinner categorySpinner = ViewBindings.findChildViewById(rootView, id);
      if (categorySpinner == null) {
        break missingId;
      }
      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }
      // Reached only when all six lookups succeeded. The root cast is the last step that can fail.
      return new DisputeBinding((LinearLayout) rootView, disputeInput, emailInput, categoryLabel,
          categorySpinner, submitButton, cancelButton);
    }
    // getResourceName turns the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
