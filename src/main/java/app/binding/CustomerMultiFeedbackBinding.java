/*
 * Has the same shape as the single-page feedback binding, but for the multi-page layout, where the
 * view under the container id is a ViewPager2 paired with a TabLayout. inflate funnels into bind,
 * which checks the app bar, pager and tabs in that order. bind throws naming the first one absent,
 * and otherwise returns a binding over a RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.payiq.kilpilahti.R;

public final class CustomerMultiFeedbackBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  /**
   * Bound from the container id. Because the lookup is generic, a view of another type under that
   * id throws ClassCastException at the assignment in bind instead of yielding null.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final TabLayout pageTabs;

  private CustomerMultiFeedbackBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull ViewPager2 viewPager,
      @NonNull TabLayout pageTabs) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
    this.pageTabs = pageTabs;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerMultiFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerMultiFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps its layout params. attachToParent then
    // adds the view by hand, and bind runs in either case.
    View root = inflater.inflate(R.layout.activity_customer_multi_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerMultiFeedbackBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // Any break leaves id set to the failing lookup, so the code after the block reports that
    // view. A missing pager stops here with the container resource name, before pageTabs is even
    // checked.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      ViewPager2 container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      return new CustomerMultiFeedbackBinding((RelativeLayout) rootView, binding_appbar, container,
          pageTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
