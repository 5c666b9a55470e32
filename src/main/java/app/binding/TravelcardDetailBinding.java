/*
 * Inflates or binds the travel card detail screen on a CoordinatorLayout root. It exposes delete
 * and save AppCompatButtons, a scan LinearLayout, a toolbar, an invalid-card text view, name and
 * number EditTexts and a type Spinner. inflate hands the new view to bind. bind looks up eight
 * children in order and throws naming the first one absent, so a built binding has every field
 * set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class TravelcardDetailBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Both buttons are typed AppCompatButton, so the views under these ids must be of that type or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton deleteButton;

  @NonNull
  public final AppCompatButton saveButton;

  @NonNull
  public final LinearLayout scanTcButton;

  /**
   * Found under the toolBar id, with a capital B, unlike the appbar id that the other screens use
   * for their toolbars.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final TextView travelcardInvalid;

  @NonNull
  public final EditText travelcardNameEdit;

  @NonNull
  public final EditText travelcardNumberEdit;

  @NonNull
  public final Spinner travelcardTypeSpinner;

  private TravelcardDetailBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppCompatButton deleteButton, @NonNull AppCompatButton saveButton,
      @NonNull LinearLayout scanTcButton, @NonNull ToolbarBinding toolbar,
      @NonNull TextView travelcardInvalid, @NonNull EditText travelcardNameEdit,
      @NonNull EditText travelcardNumberEdit, @NonNull Spinner travelcardTypeSpinner) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.saveButton = saveButton;
    this.scanTcButton = scanTcButton;
    this.toolbar = toolbar;
    this.travelcardInvalid = travelcardInvalid;
    this.travelcardNameEdit = travelcardNameEdit;
    this.travelcardNumberEdit = travelcardNumberEdit;
    this.travelcardTypeSpinner = travelcardTypeSpinner;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelcardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelcardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends its layout params, and attaching is a separate, optional step. The
    // one-argument overload skips attaching and passes a null parent.
    View root = inflater.inflate(R.layout.activity_travelcard_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelcardDetailBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Each lookup assigns id before searching, so any break reaches the throw with the right name.
    // With only the spinner missing, the seven earlier views are found and the toolbar is wrapped
    // first, then the message names travelcard_type_spinner.
    missingId: {
      id = R.id.button_delete;
      AppCompatButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.button_save;
      AppCompatButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.button_scan_tc;
      LinearLayout scanTcButton = ViewBindings.findChildViewById(rootView, id);
      if (scanTcButton == null) {
        break missingId;
      }

      id = R.id.toolBar;
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      // ToolbarBinding.bind runs before the remaining checks, so any failure it raises surfaces
      // ahead of a missing text field.
      ToolbarBinding binding_toolBar = ToolbarBinding.bind(toolBar);

      id = R.id.travelcard_invalid;
      TextView travelcardInvalid = ViewBindings.findChildViewById(rootView, id);
      if (travelcardInvalid == null) {
        break missingId;
      }

      id = R.id.travelcard_name_edit;
      EditText travelcardNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (travelcardNameEdit == null) {
        break missingId;
      }

      id = R.id.travelcard_number_edit;
      EditText travelcardNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (travelcardNumberEdit == null) {
        break missingId;
      }

      id = R.id.travelcard_type_spinner;
      Spinner travelcardTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (travelcardTypeSpinner == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout for this cast.
      return new TravelcardDetailBinding((CoordinatorLayout) rootView, deleteButton, saveButton,
          scanTcButton, binding_toolBar, travelcardInvalid, travelcardNameEdit, travelcardNumberEdit,
          travelcardTypeSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
