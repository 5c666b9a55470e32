/*
 * Inflates or binds the travel card list screen: a toolbar from the appbar view, a FrameLayout
 * frame and a RecyclerView list under a RelativeLayout root. inflate always ends in bind. bind
 * checks these three in order and throws with the first missing view's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class TravelcardListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ToolbarBinding toolbar;

  @NonNull
  public final FrameLayout listFrame;

  /**
   * The list is only found here, not configured. No adapter or layout manager is set, so the
   * caller must supply them.
   */
  @NonNull
  public final RecyclerView travelcardList;

  private TravelcardListBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding toolbar, @NonNull FrameLayout listFrame,
      @NonNull RecyclerView travelcardList) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.listFrame = listFrame;
    this.travelcardList = travelcardList;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelcardListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TravelcardListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent for layout params, attaches only when asked, then binds the result.
    View root = inflater.inflate(R.layout.activity_travelcard_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelcardListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be reported by name.
    int id;
    // The app bar is checked and wrapped first. If it is found but listFrame is missing, the break
    // leaves id on listFrame and the message names that view.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.listFrame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.travelcard_list;
      RecyclerView travelcardList = ViewBindings.findChildViewById(rootView, id);
      if (travelcardList == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here.
      return new TravelcardListBinding((RelativeLayout) rootView, binding_appbar, listFrame,
          travelcardList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
