/*
 * Inflates the fragment_splash layout and gathers its views into one holder whose fields are all
 * final and set once in the private constructor. The one-argument inflate passes no parent. The
 * three-argument form never attaches during inflation, adds the root to the parent only when
 * attachToParent is true, then delegates to bind. bind searches logoLayout, loadingView,
 * contentLayout, noNetworkLayout and footerLayout in turn, and wraps the no-network include in
 * NoNetworkBinding. On the first absent id it throws a NullPointerException carrying that id's
 * resource name, so callers get either a complete binding or an exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the splash step: logo, content, no-network and footer parts.
 */
public final class SplashBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout logoLayout;

  @NonNull
  public final ImageView loadingView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final NoNetworkBinding noNetworkLayout;

  @NonNull
  public final LinearLayout footerLayout;

  private SplashBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout logoLayout, @NonNull ImageView loadingView, @NonNull LinearLayout contentLayout, @NonNull NoNetworkBinding noNetworkLayout, @NonNull LinearLayout footerLayout) {
    this.rootView = rootView;
    this.logoLayout = logoLayout;
    this.loadingView = loadingView;
    this.contentLayout = contentLayout;
    this.noNetworkLayout = noNetworkLayout;
    this.footerLayout = footerLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The layout resource is fragment_splash. The root is added to parent only after inflation, so
    // a null parent is fine when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.logoLayout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.loadingView;
      ImageView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.noNetworkLayout;
      // The include's root is fetched as a plain View because only NoNetworkBinding knows its type
      // and children.
      View noNetworkLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkLayoutView == null) {
        break missingId;
      }
      // NoNetworkBinding.bind receives the included view, not rootView, so its own lookups run
      // inside the include.
      NoNetworkBinding noNetworkLayout = NoNetworkBinding.bind(noNetworkLayoutView);

      id = R.id.footerLayout;
      LinearLayout footerLayout = ViewBindings.findChildViewById(rootView, id);
      if (footerLayout == null) {
        break missingId;
      }

      // rootView is cast to LinearLayout, so the layout's top element must be a LinearLayout.
      return new SplashBinding((LinearLayout) rootView, logoLayout, loadingView, contentLayout, noNetworkLayout, footerLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
