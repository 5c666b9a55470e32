/*
 * Wraps the dialog_image_zoom layout, whose root must be a RelativeLayout holding a PhotoView with
 * id imageView, and exposes that view as a typed field. inflate inflates the layout detached,
 * optionally adds it to a parent, then passes the root to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.github.chrisbanes.photoview.PhotoView;

import net.payiq.kilpilahti.R;

public final class ImageZoomDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PhotoView imageView;

  private ImageZoomDialogBinding(@NonNull RelativeLayout rootView, @NonNull PhotoView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageZoomDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageZoomDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must not be null, since addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_image_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageZoomDialogBinding bind(@NonNull View rootView) {
    // With only one required child, a direct check takes the place of a labeled block; if the view
    // is absent, the message names R.id.imageView and the RelativeLayout cast below is never
    // reached.
    PhotoView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      String missingId = rootView.getResources().getResourceName(R.id.imageView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new ImageZoomDialogBinding((RelativeLayout) rootView, imageView);
  }
}
