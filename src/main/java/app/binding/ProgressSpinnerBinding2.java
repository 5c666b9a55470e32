/*
 * Wraps an already inflated LinearLayout and the ProgressBar under it. Callers get an instance
 * only through bind and reach the root through getRoot.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the spinner of the loading screen and the service info page. It is only
 * bound from an included view.
 */
public final class ProgressSpinnerBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  private ProgressSpinnerBinding2(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar)
      {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressSpinnerBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.progressBar;
      // findChildViewById searches only below rootView, so a ProgressBar that is rootView itself
      // is not found and bind throws.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a LinearLayout, even when
      // the ProgressBar was found.
      return new ProgressSpinnerBinding2((LinearLayout) rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
