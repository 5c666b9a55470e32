/*
 * Inflates or wraps the receive_share_code layout and exposes its widgets: an action button,
 * error, info and ticket text views, a progress bar, a Material TextInputLayout for the code, and
 * a loading section wrapped by LoadingMessageBinding. bind looks up each view in turn below the
 * root and builds the binding only when all are present. inflate produces the tree and then
 * delegates to bind. A missing view ends the call with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the share code screen (receive_share_code).
 */
public final class ReceiveShareCodeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView infoView;

  @NonNull
  public final LoadingMessageBinding loadingLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextInputLayout shareCodeLayout;

  @NonNull
  public final TextView ticketView;

  private ReceiveShareCodeBinding(@NonNull LinearLayout rootView, @NonNull Button actionButton,
      @NonNull TextView errorText, @NonNull TextView infoView,
      @NonNull LoadingMessageBinding loadingLayout, @NonNull ProgressBar progressBar,
      @NonNull TextInputLayout shareCodeLayout, @NonNull TextView ticketView) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.errorText = errorText;
    this.infoView = infoView;
    this.loadingLayout = loadingLayout;
    this.progressBar = progressBar;
    this.shareCodeLayout = shareCodeLayout;
    this.ticketView = ticketView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReceiveShareCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the new tree has no parent and gets no layout params
    // from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReceiveShareCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the returned root is the inflated view itself. addView then
    // attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.receive_share_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReceiveShareCodeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.actionButton;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.infoView;
      TextView infoView = ViewBindings.findChildViewById(rootView, id);
      if (infoView == null) {
        break missingId;
      }

      id = R.id.loadingLayout;
      View loadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayout == null) {
        break missingId;
      }
      // LoadingMessageBinding checks its own required children against the view found here. A miss
      // there throws with that inner child's id.
      LoadingMessageBinding binding_loadingLayout = LoadingMessageBinding.bind(loadingLayout);

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.shareCodeLayout;
      // The lookup yields the TextInputLayout wrapper rather than the edit field; the field is
      // reached through its getEditText.
      TextInputLayout shareCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeLayout == null) {
        break missingId;
      }

      id = R.id.ticketView;
      TextView ticketView = ViewBindings.findChildViewById(rootView, id);
      if (ticketView == null) {
        break missingId;
      }

      // Arguments follow the constructor order, with loadingLayout passed as its binding rather
      // than as the raw view.
      return new ReceiveShareCodeBinding((LinearLayout) rootView, actionButton, errorText,
          infoView, binding_loadingLayout, progressBar, shareCodeLayout, ticketView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
