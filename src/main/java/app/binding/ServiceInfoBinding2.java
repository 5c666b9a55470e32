/*
 * Inflates the service_info2 layout, whose root is a ConstraintLayout, and exposes a RecyclerView,
 * a SwipeRefreshLayout, an empty-state RelativeLayout with its TextView, and a manage button. bind
 * searches for all five below the root in a fixed order and returns a binding only when each is
 * present. Otherwise it throws a NullPointerException naming the first missing id. There is no
 * one-argument inflate, so callers always pass a parent and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.service_info2: an alert list with its empty text and the manage button
 * (the own-subjects and news tabs).
 */
public final class ServiceInfoBinding2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final RelativeLayout emptyView;

  @NonNull
  public final Button manageButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceInfoBinding2(@NonNull ConstraintLayout rootView, @NonNull TextView emptyText,
      @NonNull RelativeLayout emptyView, @NonNull Button manageButton,
      @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.emptyView = emptyView;
    this.manageButton = manageButton;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent only supplies layout params. With attachToParent true the
    // view is added afterwards, and parent must then not be null.
    View root = inflater.inflate(R.layout.service_info2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }

      // emptyText and emptyView are separate lookups from the root, so the text is found by its id
      // whether or not it sits inside emptyView.
      id = R.id.emptyView;
      RelativeLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.manageButton;
      Button manageButton = ViewBindings.findChildViewById(rootView, id);
      if (manageButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root, unlike the LinearLayout roots the other bindings
      // in this package expect.
      return new ServiceInfoBinding2((ConstraintLayout) rootView, emptyText, emptyView,
          manageButton, recyclerView, swipeRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
