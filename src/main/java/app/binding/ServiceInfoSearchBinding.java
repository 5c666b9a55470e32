/*
 * Gives typed access to the subject-search layout, either detached or added to a parent. The
 * one-argument inflate is a shortcut that passes a null parent and false. The three-argument form
 * inflates without attaching, adds the root only when asked, then calls bind. bind resolves
 * backgroundImage, header, recyclerView, searchView and toolbar in that order, and wraps header
 * and toolbar in their own binding classes. It throws a NullPointerException naming the first id
 * it cannot find, so every field of a returned instance refers to a real view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.service_info_search: the subject search, with its toolbar (back and
 * clear), header, search field and subject list.
 */
public final class ServiceInfoSearchBinding {
  /**
   * The root view, a FrameLayout, is kept private and reached only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ServiceInfoSearchHeaderBinding header;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SearchView searchView;

  @NonNull
  public final ToolbarBinding2 toolbar;

  private ServiceInfoSearchBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ServiceInfoSearchHeaderBinding header,
      @NonNull RecyclerView recyclerView, @NonNull SearchView searchView,
      @NonNull ToolbarBinding2 toolbar) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.header = header;
    this.recyclerView = recyclerView;
    this.searchView = searchView;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's own layout attributes produce no LayoutParams until the view
    // is later added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServiceInfoSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.service_info_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoSearchBinding bind(@NonNull View rootView) {
    int id;
    // Lookups stop at the first absent id, and views after it are never searched. id always holds
    // the id of the last lookup tried.
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // ServiceInfoSearchHeaderBinding.bind only casts the view it is given and searches for no
      // children, so this step adds no further missing-id case.
      ServiceInfoSearchHeaderBinding binding_header = ServiceInfoSearchHeaderBinding.bind(header);

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarBinding2 binding_toolbar = ToolbarBinding2.bind(toolbar);

      // The cast requires the layout's top element to be a FrameLayout; any other type throws
      // ClassCastException here instead of the missing-view exception.
      return new ServiceInfoSearchBinding((FrameLayout) rootView, backgroundImage, binding_header,
          recyclerView, searchView, binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
