/*
 * View binding for the about layout. Inflate parses the layout, and bind looks up each required
 * view by id and fails on the first one missing, with the header's own views bound through
 * AboutHeaderBinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Holds the views of the about screen (about layout): the header with its info icon, the details
 * with the version line, and the container of the about page.
 */
public final class AboutBinding {
  /**
   * Private, so callers reach the root only through getRoot.
   */
  private final LinearLayout rootView;

  public final FrameLayout container;

  public final LinearLayout details;

  public final AboutHeaderBinding header;

  public final TextView versionText;

  private AboutBinding(LinearLayout rootView, FrameLayout container, LinearLayout details,
      AboutHeaderBinding header, TextView versionText) {
    this.rootView = rootView;
    this.container = container;
    this.details = details;
    this.header = header;
    this.versionText = versionText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static AboutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AboutBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with the parent but without attaching gives the root the parent's layout params;
    // addView then attaches it when asked.
    View root = inflater.inflate(R.layout.about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AboutBinding bind(View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the first missing view for
    // the message below.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.details;
      LinearLayout details = ViewBindings.findChildViewById(rootView, id);
      if (details == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The header is an included layout, so AboutHeaderBinding binds its child views and throws
      // its own exception if info_icon is missing.
      AboutHeaderBinding binding_header = AboutHeaderBinding.bind(header);

      id = R.id.version_text;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The cast requires the root of the about layout to be a LinearLayout.
      return new AboutBinding((LinearLayout) rootView, container, details, binding_header,
          versionText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
