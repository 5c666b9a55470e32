/*
 * Turns the activity_enter_pin layout into typed fields. inflate builds the view tree detached,
 * adds it to the parent when asked, and hands it to bind. bind looks up each required child by id
 * in a fixed order, stops at the first one missing and throws with its resource name. The nested
 * appbar gets its own ToolbarBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the activity_enter_pin layout.
 */
public final class ActivityChangePinBinding {
  private final RelativeLayout rootLayout;

  public final ToolbarBinding appBar;

  public final FrameLayout container;

  public final ImageView pinBackgroundImage;

  /**
   * Callers pass the views in this parameter order.
   */
  private ActivityChangePinBinding(RelativeLayout rootLayout, ToolbarBinding appBar,
      FrameLayout container, ImageView pinBackgroundImage) {
    this.rootLayout = rootLayout;
    this.appBar = appBar;
    this.container = container;
    this.pinBackgroundImage = pinBackgroundImage;
  }

  /**
   * The same view bind received, cast to RelativeLayout.
   */
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  public static ActivityChangePinBinding inflate(LayoutInflater inflater) {
    // Inflates without a parent and without attaching, so the root gets no LayoutParams from a
    // parent.
    return inflate(inflater, null, false);
  }

  public static ActivityChangePinBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams. Attaching below keeps the returned binding on the
    // inflated root, and a null parent with a true flag throws at addView.
    View root = inflater.inflate(R.layout.activity_enter_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityChangePinBinding bind(View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      // The appbar is wrapped in ToolbarBinding first. An exception from that bind stops binding
      // before container is checked.
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      // The explicit cast means a view of another class under this id fails with
      // ClassCastException rather than the missing-view error.
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.enterPinBackgroundImage;
      ImageView pinBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (pinBackgroundImage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws ClassCastException after all lookups
      // passed.
      return new ActivityChangePinBinding((RelativeLayout) rootView, appBar, container, pinBackgroundImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
