/*
 * Inflates or binds the message screen layout, gathering a toolbar, a starting LinearLayout, a
 * check mark TextView, a logo ImageView and a text view. bind looks these up one by one from the
 * root and throws with the resource name of the first absent view. Only when all five are present
 * does it build the binding over a RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class DisplayMessageBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final LinearLayout appstartingLayout;

  /**
   * Typed as a TextView, not an ImageView, so the view under this id must be a TextView or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView checkMark;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView text;

  private DisplayMessageBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull LinearLayout appstartingLayout,
      @NonNull TextView checkMark, @NonNull ImageView logo, @NonNull TextView text) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.appstartingLayout = appstartingLayout;
    this.checkMark = checkMark;
    this.logo = logo;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens after inflation and only on request. The parent is still given to inflate
    // so the root gets matching layout params.
    View root = inflater.inflate(R.layout.activity_display_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayMessageBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // A break from any check jumps past the return with id naming the view just sought. For
    // instance, a missing logo yields the logo resource name, and the text lookup never runs.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.appstartingLayout;
      LinearLayout appstartingLayout = ViewBindings.findChildViewById(rootView, id);
      if (appstartingLayout == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      // Unlike the other lookups, this id comes from a library's R class rather than the app's own
      // R, so the layout must use that same id for the text view to be found.
      id = com.google.firebase.R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new DisplayMessageBinding((RelativeLayout) rootView, binding_appbar,
          appstartingLayout, checkMark, logo, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
