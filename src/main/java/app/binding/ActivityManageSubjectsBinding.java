/*
 * Turns the activity_manage_subjects layout into typed fields for its buttons, explanation text
 * and background image. inflate builds the view tree detached, adds it to the parent when asked,
 * and calls bind. bind checks the eight children in a fixed order, stops at the first missing one
 * and throws NullPointerException with its resource name. Only when all eight exist is the root
 * cast to RelativeLayout and the binding built.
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

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.activity_manage_subjects: the tag-group buttons of the subject manager.
 * The root also holds the toolbar2 views, which the activity binds from the root.
 */
public final class ActivityManageSubjectsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button areasButton;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button categoriesButton;

  @NonNull
  public final TextView explanationText;

  @NonNull
  public final Button linesButton;

  /**
   * Typed as TextView, not Button, to match the lookup in bind; a Button under this id would still
   * bind, since Button extends TextView.
   */
  @NonNull
  public final TextView selectDeleteButton;

  @NonNull
  public final Button stopsButton;

  @NonNull
  public final Button subjectsButton;

  /**
   * Private, so only bind constructs it, with every argument already checked to be non-null.
   */
  private ActivityManageSubjectsBinding(@NonNull RelativeLayout rootView,
      @NonNull Button areasButton, @NonNull ImageView backgroundImage,
      @NonNull Button categoriesButton, @NonNull TextView explanationText,
      @NonNull Button linesButton, @NonNull TextView selectDeleteButton,
      @NonNull Button stopsButton, @NonNull Button subjectsButton) {
    this.rootView = rootView;
    this.areasButton = areasButton;
    this.backgroundImage = backgroundImage;
    this.categoriesButton = categoriesButton;
    this.explanationText = explanationText;
    this.linesButton = linesButton;
    this.selectDeleteButton = selectDeleteButton;
    this.stopsButton = stopsButton;
    this.subjectsButton = subjectsButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageSubjectsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the root gets no LayoutParams from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageSubjectsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the layout root and not the parent. The root is
    // added afterwards when asked, and a true flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_manage_subjects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageSubjectsBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break leaves it at the id that was missing.
    int id;
    missingId: {
      id = R.id.areasButton;
      // findChildViewById searches the root's descendants by id, and its generic result is cast by
      // the assignment. A view of another class under this id therefore throws ClassCastException
      // instead of the missing-view error.
      Button areasButton = ViewBindings.findChildViewById(rootView, id);
      if (areasButton == null) {
        break missingId;
      }

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.categoriesButton;
      Button categoriesButton = ViewBindings.findChildViewById(rootView, id);
      if (categoriesButton == null) {
        break missingId;
      }

      id = R.id.explanationText;
      TextView explanationText = ViewBindings.findChildViewById(rootView, id);
      if (explanationText == null) {
        break missingId;
      }

      id = R.id.linesButton;
      Button linesButton = ViewBindings.findChildViewById(rootView, id);
      if (linesButton == null) {
        break missingId;
      }

      id = R.id.selectDeleteButton;
      TextView selectDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (selectDeleteButton == null) {
        break missingId;
      }

      id = R.id.stopsButton;
      Button stopsButton = ViewBindings.findChildViewById(rootView, id);
      if (stopsButton == null) {
        break missingId;
      }

      id = R.id.subjectsButton;
      Button subjectsButton = ViewBindings.findChildViewById(rootView, id);
      if (subjectsButton == null) {
        break missingId;
      }

      // Reached only when all eight views exist; casting the root to RelativeLayout is the last
      // check.
      return new ActivityManageSubjectsBinding((RelativeLayout) rootView, areasButton,
          backgroundImage, categoriesButton, explanationText, linesButton, selectDeleteButton,
          stopsButton, subjectsButton);
    }
    // The message carries the resource name of the missing id, read from the root's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
