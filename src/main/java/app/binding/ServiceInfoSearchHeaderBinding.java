/*
 * Wraps the search header's root view without any id lookups: the same LinearLayout object is
 * stored both as the root and as container.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * Binding for R.layout.service_info_search_header, the block above the subject search; container
 * is its root.
 */
public final class ServiceInfoSearchHeaderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  private ServiceInfoSearchHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container) {
    this.rootView = rootView;
    this.container = container;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoSearchHeaderBinding bind(@NonNull View rootView) {
    // The cast is the only check here, so a root that is not a LinearLayout throws
    // ClassCastException and no missing-view exception can arise.
    LinearLayout container = (LinearLayout) rootView;
    return new ServiceInfoSearchHeaderBinding((LinearLayout) rootView, container);
  }
}
