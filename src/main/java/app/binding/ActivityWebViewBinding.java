/*
 * Wraps the inflated web page layout in an object with typed fields for its three child views.
 * Either inflate overload builds the layout and passes its root to bind. bind looks up each child
 * by id and fails at once, naming the first id it cannot find. Callers then reach the views
 * through the final fields and use getRoot as the screen's content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Holds the views of the web page screen: the page, the error text shown instead of it, and the
 * loading indicator.
 */
public final class ActivityWebViewBinding {
  /**
   * The root is cast from the view given to bind, so a root that is not a FrameLayout throws
   * ClassCastException.
   */
  private final FrameLayout rootView;

  public final TextView errorView;

  public final ProgressBar loadingView;

  public final WebView webView;

  private ActivityWebViewBinding(FrameLayout rootView, TextView errorView, ProgressBar loadingView,
      WebView webView) {
    this.rootView = rootView;
    this.errorView = errorView;
    this.loadingView = loadingView;
    this.webView = webView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityWebViewBinding inflate(LayoutInflater inflater) {
    // A null parent gives the inflated root no parent to build layout params against, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  public static ActivityWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told never to attach, so it returns the layout's own root rather than the
    // parent. When attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityWebViewBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of the labeled block with id still holding the missing view's
    // id, so the single throw below can name it. Success returns from inside the block.
    missingId: {
      id = R.id.error_view;
      TextView errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new ActivityWebViewBinding((FrameLayout) rootView, errorView, loadingView, webView);
    }
    // getResourceName returns the full package:type/entry form of the id, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
