/*
 * Wraps the inflated traffic-tab layout in typed view references. inflate builds the view tree
 * without attaching it, adds it to the parent only when attachToParent is set, and then hands the
 * root to bind. bind looks up emptyView, recyclerView, serviceSwitches and swipeRefresh in that
 * order. As it finds the two included layouts, it wraps each in its own binding class. The first
 * id that finds no view ends the lookup and is named in the thrown NullPointerException, so an
 * instance exists only when every child was found. bind casts the root to ConstraintLayout, so the
 * layout's top element must be one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.service_info_fragment: the traffic tab, with the service switches, the
 * alert list and the no-alerts card.
 */
public final class ServiceInfoFragmentBinding {
  /**
   * Kept private, so callers reach the tree's top view only through getRoot and cannot reassign
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This holds a nested binding rather than a View, built by NoSubjectsBinding.bind from the
   * included layout's root.
   */
  @NonNull
  public final NoSubjectsBinding emptyView;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Like emptyView, the switches block is exposed through ServicesSwitchesBinding, so its controls
   * are reached through that object.
   */
  @NonNull
  public final ServicesSwitchesBinding serviceSwitches;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceInfoFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull NoSubjectsBinding emptyView, @NonNull RecyclerView recyclerView,
      @NonNull ServicesSwitchesBinding serviceSwitches, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.recyclerView = recyclerView;
    this.serviceSwitches = serviceSwitches;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params, and
    // leaves attaching to the flag below.
    View root = inflater.inflate(R.layout.service_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup, so after any break it still holds the id of the view that
    // was not found.
    missingId: {
      id = R.id.emptyView;
      View emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }
      NoSubjectsBinding binding_emptyView = NoSubjectsBinding.bind(emptyView);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.serviceSwitches;
      View serviceSwitches = ViewBindings.findChildViewById(rootView, id);
      if (serviceSwitches == null) {
        break missingId;
      }
      ServicesSwitchesBinding binding_serviceSwitches = ServicesSwitchesBinding.bind(serviceSwitches);

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new ServiceInfoFragmentBinding((ConstraintLayout) rootView, binding_emptyView,
          recyclerView, binding_serviceSwitches, swipeRefresh);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
