/*
 * Wraps a view as the root of the image area by casting it to LinearLayout; any other view type
 * makes bind throw ClassCastException, and no child lookups are done.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Typed references for the image area of the message and error layouts. No child view is bound.
 * It is only bound from an included view.
 */
public final class ImageLayoutBinding {
  @NonNull
  private final LinearLayout rootView;

  private ImageLayoutBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static ImageLayoutBinding bind(@NonNull View rootView) {
    return new ImageLayoutBinding((LinearLayout) rootView);
  }
}
