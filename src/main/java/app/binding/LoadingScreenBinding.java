/*
 * Binds the views of a loading screen layout. No inflate method is defined here, so callers must
 * already hold the inflated root and pass it to bind. Three of the children are not stored as
 * plain views: each is wrapped by calling its own binding class's bind on the found view. bind
 * checks ids in a fixed order and throws naming the first one missing, so a returned instance has
 * every field set.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class LoadingScreenBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * appLogo, progressErrorTextview and progressSpinner hold nested binding objects rather than
   * views, so their inner views are reached through those objects.
   */
  @NonNull
  public final BrandLogoBinding appLogo;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final CardView loadingscreenCard;

  @NonNull
  public final CardView logoCard;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final ProgressErrorBinding progressErrorTextview;

  @NonNull
  public final ProgressSpinnerBinding2 progressSpinner;

  private LoadingScreenBinding(@NonNull RelativeLayout rootView, @NonNull BrandLogoBinding appLogo,
      @NonNull ImageView backgroundImage, @NonNull CardView loadingscreenCard,
      @NonNull CardView logoCard, @NonNull Button noNetworkRetryButton,
      @NonNull ProgressErrorBinding progressErrorTextview,
      @NonNull ProgressSpinnerBinding2 progressSpinner) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.backgroundImage = backgroundImage;
    this.loadingscreenCard = loadingscreenCard;
    this.logoCard = logoCard;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressErrorTextview = progressErrorTextview;
    this.progressSpinner = progressSpinner;
  }

  @NonNull
  public static LoadingScreenBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      id = R.id.appLogo;
      View appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, so it is created before
      // backgroundImage and the later ids are even looked up.
      BrandLogoBinding binding_appLogo = BrandLogoBinding.bind(appLogo);

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.loadingscreenCard;
      CardView loadingscreenCard = ViewBindings.findChildViewById(rootView, id);
      if (loadingscreenCard == null) {
        break missingId;
      }

      id = R.id.logoCard;
      CardView logoCard = ViewBindings.findChildViewById(rootView, id);
      if (logoCard == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      // The resource ids here use snake_case while the fields use camelCase, so
      // R.id.progress_error_textview backs the progressErrorTextview field.
      id = R.id.progress_error_textview;
      View progressErrorTextview = ViewBindings.findChildViewById(rootView, id);
      if (progressErrorTextview == null) {
        break missingId;
      }
      ProgressErrorBinding binding_progressErrorTextview = ProgressErrorBinding.bind(progressErrorTextview);

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      ProgressSpinnerBinding2 binding_progressSpinner = ProgressSpinnerBinding2.bind(progressSpinner);

      // The root is cast to RelativeLayout only after all seven lookups pass; a root of any other
      // type throws ClassCastException.
      return new LoadingScreenBinding((RelativeLayout) rootView, binding_appLogo, backgroundImage,
          loadingscreenCard, logoCard, noNetworkRetryButton, binding_progressErrorTextview,
          binding_progressSpinner);
    }
    // id still holds the lookup that failed, so the message names it, for example the
    // progress_spinner entry when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
