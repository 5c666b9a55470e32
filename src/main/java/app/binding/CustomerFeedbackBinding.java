/*
 * Inflates the customer feedback layout, or binds one already inflated, and exposes its toolbar,
 * LinearLayout container and TabLayout as final fields. Both inflate overloads end in bind. bind
 * looks up the children in a fixed order and either builds the binding or throws naming the first
 * absent view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import net.payiq.kilpilahti.R;

public final class CustomerFeedbackBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found under the appbar id rather than a toolbar id, and wrapped by ToolbarBinding.bind before
   * being stored.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TabLayout pageTabs;

  private CustomerFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull LinearLayout container,
      @NonNull TabLayout pageTabs) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.container = container;
    this.pageTabs = pageTabs;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach set to false, so only its layout params are applied.
    // Attaching is done by hand next. The one-argument overload passes a null parent and never
    // attaches.
    View root = inflater.inflate(R.layout.activity_customer_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerFeedbackBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out with id still holding that view's id, so the shared throw
    // below names it. If only pageTabs is missing, the appbar and container checks pass and the
    // message ends with the pageTabs resource name.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast to succeed.
      return new CustomerFeedbackBinding((RelativeLayout) rootView, binding_appbar, container,
          pageTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
