/*
 * Binds the region selector fragment layout to typed fields. inflate builds the tree and passes
 * its root to bind. bind looks up, in this order, the title text, the nested appstarting view, the
 * warning text, the ListView and the RelativeLayout container by ID. It throws a
 * NullPointerException on the first one absent and wraps the appstarting view in a
 * FragmentConsumerLoginBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class RegionSelectorBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up under the ID named TextView, not an ID matching the field name.
   */
  @NonNull
  public final TextView titleText;

  /**
   * Holds the nested binding created from the view with ID appstarting, not that view itself.
   */
  @NonNull
  public final FragmentConsumerLoginBinding appStarting;

  @NonNull
  public final TextView regionChangeWarning;

  @NonNull
  public final ListView regionList;

  @NonNull
  public final RelativeLayout regionSelectorView;

  private RegionSelectorBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText,
      @NonNull FragmentConsumerLoginBinding appStarting,
      @NonNull TextView regionChangeWarning, @NonNull ListView regionList,
      @NonNull RelativeLayout regionSelectorView) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.appStarting = appStarting;
    this.regionChangeWarning = regionChangeWarning;
    this.regionList = regionList;
    this.regionSelectorView = regionSelectorView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegionSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached. When attachToParent is true, it is added afterwards
    // with addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_region_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegionSelectorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id holds the ID being searched, so the code after the block can report which one broke
      // out. For example, a missing region_list leaves id there and regionSelectorView is skipped.
      id = R.id.TextView;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.appstarting;
      View appStarting = ViewBindings.findChildViewById(rootView, id);
      if (appStarting == null) {
        break missingId;
      }
      // The nested binding is created before the warning, list and container lookups, so any
      // exception from FragmentConsumerLoginBinding.bind surfaces ahead of those checks.
      FragmentConsumerLoginBinding binding_appStarting = FragmentConsumerLoginBinding.bind(appStarting);

      id = R.id.region_change_warning;
      TextView regionChangeWarning = ViewBindings.findChildViewById(rootView, id);
      if (regionChangeWarning == null) {
        break missingId;
      }

      id = R.id.region_list;
      ListView regionList = ViewBindings.findChildViewById(rootView, id);
      if (regionList == null) {
        break missingId;
      }

      id = R.id.regionSelectorView;
      RelativeLayout regionSelectorView = ViewBindings.findChildViewById(rootView, id);
      if (regionSelectorView == null) {
        break missingId;
      }

      // The root is cast only at this last step, so a non-LinearLayout root fails with
      // ClassCastException only after all five children are found.
      return new RegionSelectorBinding((LinearLayout) rootView, titleText, binding_appStarting,
          regionChangeWarning, regionList, regionSelectorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
