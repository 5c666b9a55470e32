/*
 * Holds typed references to the views of the dialog_delete_account layout so callers can reach
 * them without repeated lookups. Instances come only from bind, either on an existing view tree or
 * through the inflate overloads, which inflate the layout and then hand its root to bind. bind
 * resolves each child id in a fixed order. It either returns a binding whose public fields are all
 * set, or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Every field is final and set once by the private constructor, whose only caller is bind, so a
 * binding never changes after it is built.
 */
public final class DeleteAccountDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnUseBiometric;

  /**
   * dot1Circle to dot4Circle and pinDot1 to pinDot4 are typed only as View; bind checks that each
   * exists, not what concrete class it is.
   */
  @NonNull
  public final View dot1Circle;

  @NonNull
  public final View dot2Circle;

  @NonNull
  public final View dot3Circle;

  @NonNull
  public final View dot4Circle;

  @NonNull
  public final EditText edtPin;

  @NonNull
  public final LinearLayout layoutDots;

  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtWarning;

  /**
   * Only stores its arguments; every null check has already happened in bind before this runs.
   */
  private DeleteAccountDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnOk, @NonNull Button btnUseBiometric,
      @NonNull View dot1Circle, @NonNull View dot2Circle, @NonNull View dot3Circle,
      @NonNull View dot4Circle, @NonNull EditText edtPin, @NonNull LinearLayout layoutDots,
      @NonNull View pinDot1, @NonNull View pinDot2, @NonNull View pinDot3, @NonNull View pinDot4,
      @NonNull TextView txtTitle, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnUseBiometric = btnUseBiometric;
    this.dot1Circle = dot1Circle;
    this.dot2Circle = dot2Circle;
    this.dot3Circle = dot3Circle;
    this.dot4Circle = dot4Circle;
    this.edtPin = edtPin;
    this.layoutDots = layoutDots;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.txtTitle = txtTitle;
    this.txtWarning = txtWarning;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root is inflated with no parent and is not
   * attached anywhere.
   */
  @NonNull
  public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root and uses parent
    // only to build its layout params; the root is attached separately below. With attachToParent
    // true, parent must be non-null because addView is called on it directly.
    View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id that
    // failed; the only other way out is the return at its end, so the code after the block runs
    // only when a view is missing.
    missingId: {
      // The order of these lookups decides which id is reported when several are absent: if both
      // btnOk and txtTitle are missing, btnOk is checked first and is the one named.
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnUseBiometric;
      Button btnUseBiometric = ViewBindings.findChildViewById(rootView, id);
      if (btnUseBiometric == null) {
        break missingId;
      }

      id = R.id.dot1Circle;
      View dot1Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot1Circle == null) {
        break missingId;
      }

      id = R.id.dot2Circle;
      View dot2Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot2Circle == null) {
        break missingId;
      }

      id = R.id.dot3Circle;
      View dot3Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot3Circle == null) {
        break missingId;
      }

      id = R.id.dot4Circle;
      View dot4Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot4Circle == null) {
        break missingId;
      }

      id = R.id.edtPin;
      EditText edtPin = ViewBindings.findChildViewById(rootView, id);
      if (edtPin == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      LinearLayout layoutDots = ViewBindings.findChildViewById(rootView, id);
      if (layoutDots == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // The cast runs only after all fifteen child lookups succeed; a root that is not a
      // ConstraintLayout throws ClassCastException here instead of the missing-view exception.
      return new DeleteAccountDialogBinding((ConstraintLayout) rootView, btnCancel, btnOk,
          btnUseBiometric, dot1Circle, dot2Circle, dot3Circle, dot4Circle, edtPin, layoutDots,
          pinDot1, pinDot2, pinDot3, pinDot4, txtTitle, txtWarning);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the message,
    // for example ending in id/btnOk when that was the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
