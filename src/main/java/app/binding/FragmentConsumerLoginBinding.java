/*
 * Binds the consumer login layout: a RelativeLayout root with an OK button and its label text, a
 * button row, a no-network retry button, a loading card, and two included sub-layouts that get
 * their own bindings. bind resolves every child by id in order and wraps the two included views
 * with ErrorLayoutBinding and LoadingScreenBinding. It constructs this binding only once every
 * lookup has succeeded.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/** ViewBinding class for {@link R.layout#fragment_consumer_login} */
public final class FragmentConsumerLoginBinding {
  @NonNull
  private final RelativeLayout rootView;

  public final Button btnOk;

  public final LinearLayout buttonLayout;

  /**
   * Holds the nested binding for the included error layout, not the raw view.
   */
  public final ErrorLayoutBinding errorView;

  public final CardView loadingScreenLayout;

  public final Button noNetworkRetryButton;

  public final LoadingScreenBinding progressLayout;

  public final TextView textForOkButton;

  /**
   * Private so the only way to obtain an instance is through bind, which checks each child first.
   */
  private FragmentConsumerLoginBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull LinearLayout buttonLayout, @NonNull ErrorLayoutBinding errorView,
      @NonNull CardView loadingScreenLayout, @NonNull Button noNetworkRetryButton,
      @NonNull LoadingScreenBinding progressLayout, @NonNull TextView textForOkButton) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.buttonLayout = buttonLayout;
    this.errorView = errorView;
    this.loadingScreenLayout = loadingScreenLayout;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressLayout = progressLayout;
    this.textForOkButton = textForOkButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConsumerLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConsumerLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately after inflation so bind receives the layout's own root. Passing
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_consumer_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConsumerLoginBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.btnOk;
      Button btnOk = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.error_view;
      // Looked up without a cast because the included view is handed to its own binding, which
      // does the typed lookups inside it.
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so an exception from the nested bind surfaces before
      // any later missing id here is reported. Nothing in this method catches it.
      ErrorLayoutBinding binding_errorView = ErrorLayoutBinding.bind(errorView);

      id = R.id.loadingScreenLayout;
      CardView loadingScreenLayout = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenLayout == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // The included loading screen gets the same treatment as the error view: it is kept as a
      // LoadingScreenBinding rather than a view.
      LoadingScreenBinding binding_progressLayout = LoadingScreenBinding.bind(progressLayout);

      id = R.id.textForOkButton;
      TextView textForOkButton = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textForOkButton == null) {
        break missingId;
      }

      return new FragmentConsumerLoginBinding((RelativeLayout) rootView, btnOk, buttonLayout,
          binding_errorView, loadingScreenLayout, noNetworkRetryButton, binding_progressLayout,
          textForOkButton);
    }
    // Names the first missing view in lookup order. For example, if btnOk is present but
    // buttonLayout is not, the message carries buttonLayout's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
