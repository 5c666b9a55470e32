/*
 * Binds an included progress ring view to its ProgressBar and TextView. There is no inflate, so
 * the caller must pass the include's root, typically found by another binding's bind. A missing
 * child throws NullPointerException naming it. A root that is not a RelativeLayout throws
 * ClassCastException.
 */
package app.binding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the front page progress ring and its text. It is only bound from an
 * included view.
 */
public final class CarbonProgressBarBinding {
  /**
   * Kept but not exposed: no getRoot method is declared, so callers reach the ring only through
   * the two fields.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  private CarbonProgressBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView progressText) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.progressText = progressText;
  }

  @NonNull
  public static CarbonProgressBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // progressBar is checked before progressText, so if both are missing the message names
      // progressBar.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // The root cast happens only after both children were found.
      return new CarbonProgressBarBinding((RelativeLayout) rootView, progressBar, progressText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
