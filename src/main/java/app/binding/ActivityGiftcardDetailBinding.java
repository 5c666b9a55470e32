/*
 * Turns the activity_giftcard_detail layout into typed fields for its card-number and PIN inputs,
 * the save and scan buttons, and the toolbar. inflate builds the view tree detached, adds it to
 * the parent when asked, and passes it to bind. bind checks the children in a fixed order and
 * throws NullPointerException naming the first missing id. The toolbar is wrapped in its own
 * ToolbarBinding, and the root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the gift card screen (activity_giftcard_detail).
 */
public final class ActivityGiftcardDetailBinding {
  /**
   * The root that was inflated or bound, exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText cardNumberEdit;

  @NonNull
  public final TextInputLayout cardNumberLayout;

  @NonNull
  public final EditText pinEdit;

  @NonNull
  public final TextInputLayout pinLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Button scanButton;

  @NonNull
  public final ToolbarBinding toolbarLayout;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private ActivityGiftcardDetailBinding(@NonNull LinearLayout rootView,
      @NonNull EditText cardNumberEdit, @NonNull TextInputLayout cardNumberLayout,
      @NonNull EditText pinEdit, @NonNull TextInputLayout pinLayout, @NonNull Button saveButton,
      @NonNull Button scanButton, @NonNull ToolbarBinding toolbarLayout) {
    this.rootView = rootView;
    this.cardNumberEdit = cardNumberEdit;
    this.cardNumberLayout = cardNumberLayout;
    this.pinEdit = pinEdit;
    this.pinLayout = pinLayout;
    this.saveButton = saveButton;
    this.scanButton = scanButton;
    this.toolbarLayout = toolbarLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGiftcardDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout attributes give it no LayoutParams and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGiftcardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so that the binding always wraps the inflated root and not the
    // parent. The root is added afterwards when asked, and a true flag with a null parent throws
    // at addView.
    View root = inflater.inflate(R.layout.activity_giftcard_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGiftcardDetailBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break out of the labelled block leaves it at the id that was
    // not found.
    int id;
    missingId: {
      id = R.id.cardNumberEdit;
      EditText cardNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (cardNumberEdit == null) {
        break missingId;
      }

      id = R.id.cardNumberLayout;
      TextInputLayout cardNumberLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardNumberLayout == null) {
        break missingId;
      }

      id = R.id.pinEdit;
      EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
      if (pinEdit == null) {
        break missingId;
      }

      id = R.id.pinLayout;
      TextInputLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scanButton;
      Button scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.toolbarLayout;
      View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLayout == null) {
        break missingId;
      }
      // The toolbar is bound last, and an exception from ToolbarBinding.bind propagates before the
      // root cast.
      ToolbarBinding binding_toolbarLayout = ToolbarBinding.bind(toolbarLayout);

      // Casting the root to LinearLayout throws ClassCastException if the layout has another root
      // type, and only after all the children were found.
      return new ActivityGiftcardDetailBinding((LinearLayout) rootView, cardNumberEdit,
          cardNumberLayout, pinEdit, pinLayout, saveButton, scanButton, binding_toolbarLayout);
    }
    // Reached only through a break; getResourceName turns the failed id into the readable name
    // used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
