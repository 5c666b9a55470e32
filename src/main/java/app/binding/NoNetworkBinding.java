/*
 * Binds an already-inflated no-network screen to typed fields. There is no inflate method, so
 * callers create the view tree themselves and pass its root to bind. bind looks up each required
 * child by ID in order and wraps the imageLayout view in a nested ImageLayoutBinding. It throws a
 * NullPointerException naming the first ID that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class NoNetworkBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout noNetworkLayout;

  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Button retryButton;

  @NonNull
  public final TextView usageMessage;

  private NoNetworkBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout noNetworkLayout, @NonNull ImageLayoutBinding imageLayout,
      @NonNull ConstraintLayout container, @NonNull Button retryButton,
      @NonNull TextView usageMessage) {
    this.rootView = rootView;
    this.noNetworkLayout = noNetworkLayout;
    this.imageLayout = imageLayout;
    this.container = container;
    this.retryButton = retryButton;
    this.usageMessage = usageMessage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoNetworkBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is assigned before every lookup, so the code after the block can name the exact ID that
      // broke out. For example, a missing noNetworkRetryButton leaves id there, and usageMessage
      // is never searched.
      id = R.id.Nonetwork;
      ConstraintLayout noNetworkLayout = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkLayout == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // The nested binding is built as soon as its view is found, before the later lookups. Any
      // exception from ImageLayoutBinding.bind therefore surfaces before the retry button or usage
      // message is checked.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      // container is the root itself, not a looked-up child, so container and getRoot() return the
      // same object. This cast also requires the root to be a ConstraintLayout, ahead of the
      // remaining ID checks.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.noNetworkRetryButton;
      Button retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.usageMessage;
      TextView usageMessage = ViewBindings.findChildViewById(rootView, id);
      if (usageMessage == null) {
        break missingId;
      }

      return new NoNetworkBinding((ConstraintLayout) rootView, noNetworkLayout, binding_imageLayout,
          container, retryButton, usageMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
