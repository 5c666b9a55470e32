/*
 * Inflates the payment screen layout and resolves each required child view by id into a final
 * public field, failing fast if any is absent. inflate always inflates detached, attaches only
 * when asked and then hands the root to bind. bind checks the ids in a fixed order and builds the
 * instance only when all are found. The progress child is wrapped by ProgressSpinnerBinding2.bind,
 * so its inner views are reached through progressLayout.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import app.binding.ProgressSpinnerBinding2;

import net.payiq.kilpilahti.R;

/**
 * Binding of the payment screen: a status block (spinner, result mark, status text) over the
 * background, and a container for the payment page.
 */
public final class ActivityProcessingPaymentBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final ProgressSpinnerBinding2 progressLayout;

  @NonNull
  public final TextView resultMark;

  @NonNull
  public final View statusLayout;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final FrameLayout webContainer;

  private ActivityProcessingPaymentBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull ProgressSpinnerBinding2 progressLayout,
      @NonNull TextView resultMark, @NonNull View statusLayout, @NonNull TextView statusText,
      @NonNull FrameLayout webContainer) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.progressLayout = progressLayout;
    this.resultMark = resultMark;
    this.statusLayout = statusLayout;
    this.statusText = statusText;
    this.webContainer = webContainer;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout gets no container layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view by hand means bind always gets the layout's
    // own root, not the parent. If attachToParent is true, parent must be non-null or addView
    // throws.
    View root = inflater.inflate(R.layout.activity_processing_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProcessingPaymentBinding bind(@NonNull View rootView) {
    // id holds the last id looked up, so after a break it names the view that was missing.
    int id;
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // The wrap happens only after the null check, so ProgressSpinnerBinding2.bind never receives
      // null.
      ProgressSpinnerBinding2 binding_progressLayout = ProgressSpinnerBinding2.bind(progressLayout);

      id = R.id.resultMark;
      TextView resultMark = ViewBindings.findChildViewById(rootView, id);
      if (resultMark == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      View statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.webContainer;
      FrameLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout; any other root type throws
      // ClassCastException here.
      return new ActivityProcessingPaymentBinding((FrameLayout) rootView, backgroundImage,
          binding_progressLayout, resultMark, statusLayout, statusText, webContainer);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
