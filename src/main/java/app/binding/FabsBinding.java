/*
 * Wraps the included floating-button container. bind performs no lookups, so the only way it can
 * fail is ClassCastException on a root that is not a LinearLayout.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Typed references for the floating buttons of the product list. No child view is bound. It is
 * only bound from an included view.
 */
public final class FabsBinding {
  /**
   * No getRoot method is declared, so the stored root cannot be read from outside.
   */
  @NonNull
  private final LinearLayout rootView;

  private FabsBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static FabsBinding bind(@NonNull View rootView) {
    return new FabsBinding((LinearLayout) rootView);
  }
}
