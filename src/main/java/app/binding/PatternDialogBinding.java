/*
 * Binds the pattern dialog layout: a cancel button, a frame around the pattern and the custom
 * PatternView. inflate builds the tree and hands the root to bind. bind finds the three children
 * in order and throws, naming the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.valdeza.turunjoukkoliikenne.views.PatternView;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.pattern_dialog: the pattern grid in its border and the cancel button.
 */
public final class PatternDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final FrameLayout patternBorder;

  /**
   * Typed as the custom PatternView, so the layout must declare that class under patternView, or
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PatternView patternView;

  private PatternDialogBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton, @NonNull FrameLayout patternBorder, @NonNull PatternView patternView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.patternBorder = patternBorder;
    this.patternView = patternView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatternDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatternDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the returned view is the dialog root; when asked, attaching is done
    // afterwards with addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.pattern_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatternDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.patternBorder;
      FrameLayout patternBorder = ViewBindings.findChildViewById(rootView, id);
      if (patternBorder == null) {
        break missingId;
      }

      id = R.id.patternView;
      // patternView is searched from the root, not from patternBorder, so it is found at any depth
      // below the root.
      PatternView patternView = ViewBindings.findChildViewById(rootView, id);
      if (patternView == null) {
        break missingId;
      }

      return new PatternDialogBinding((LinearLayout) rootView, cancelButton, patternBorder, patternView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
