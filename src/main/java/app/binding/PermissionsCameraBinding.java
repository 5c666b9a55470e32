/*
 * Binds the camera permission layout and the toolbar included in it. inflate builds the tree, and
 * bind looks up the continue button, the header, the title and the include in that order, wrapping
 * the include in ToolbarBinding. A binding is returned only when all four are found; otherwise
 * NullPointerException names the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Holds the views of the camera permission screen: the toolbar, the title and explanation, and
 * the button that asks for the permission.
 */
public final class PermissionsCameraBinding {
  private final LinearLayout rootView;

  public final Button continueButton;

  public final TextView permissionHeader;

  public final TextView permissionTitle;

  public final ToolbarBinding toolbarInclude;

  private PermissionsCameraBinding(LinearLayout rootView, Button continueButton,
      TextView permissionHeader, TextView permissionTitle, ToolbarBinding toolbarInclude) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.permissionHeader = permissionHeader;
    this.permissionTitle = permissionTitle;
    this.toolbarInclude = toolbarInclude;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static PermissionsCameraBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PermissionsCameraBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach, so it returns the layout root that bind searches and casts to
    // LinearLayout.
    View root = inflater.inflate(R.layout.permissions_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PermissionsCameraBinding bind(View rootView) {
    int id;
    missingId: {
      // Resource ids here use underscores while the fields use camel case, so searching the code
      // for a field name will not find its id.
      id = R.id.continue_button;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.permission_header;
      TextView permissionHeader = ViewBindings.findChildViewById(rootView, id);
      if (permissionHeader == null) {
        break missingId;
      }

      id = R.id.permission_title;
      TextView permissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (permissionTitle == null) {
        break missingId;
      }

      id = R.id.toolbar_include;
      View toolbarInclude = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInclude == null) {
        break missingId;
      }
      // A missing view inside the toolbar include is reported by ToolbarBinding.bind with its own
      // id.
      ToolbarBinding binding_toolbarInclude = ToolbarBinding.bind(toolbarInclude);

      // The root is cast last, so a root that is not a LinearLayout fails with ClassCastException
      // only after all lookups have passed.
      return new PermissionsCameraBinding((LinearLayout) rootView, continueButton,
          permissionHeader, permissionTitle, binding_toolbarInclude);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
