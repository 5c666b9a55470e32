/*
 * Binds an already-inflated settings menu layout to typed fields. Callers inflate the layout
 * themselves and pass its root to bind. bind resolves seven required children by ID in a fixed
 * order: two TextViews, then five LinearLayouts. It returns a binding only when all are found;
 * otherwise it throws a NullPointerException carrying the resource name of the first ID not found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class SettingsMenuBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView consumerNumber;

  @NonNull
  public final TextView consumerNumberHeading;

  /**
   * These field names drop the settings_ prefix of their IDs. For example, appInfoButton is bound
   * from R.id.settings_app_info_button.
   */
  @NonNull
  public final LinearLayout appInfoButton;

  @NonNull
  public final LinearLayout changersButton;

  @NonNull
  public final LinearLayout feedbackButton;

  @NonNull
  public final LinearLayout termsOfUseButton;

  /**
   * Bound from R.id.virtual_user_consumer_number as a LinearLayout, separate from the
   * consumerNumber TextView.
   */
  @NonNull
  public final LinearLayout virtualUserConsumerNumber;

  /**
   * The constructor is private and only stores each reference, so bind is the only way to obtain
   * an instance.
   */
  private SettingsMenuBinding(@NonNull LinearLayout rootView, @NonNull TextView consumerNumber,
      @NonNull TextView consumerNumberHeading, @NonNull LinearLayout appInfoButton,
      @NonNull LinearLayout changersButton, @NonNull LinearLayout feedbackButton,
      @NonNull LinearLayout termsOfUseButton,
      @NonNull LinearLayout virtualUserConsumerNumber) {
    this.rootView = rootView;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.appInfoButton = appInfoButton;
    this.changersButton = changersButton;
    this.feedbackButton = feedbackButton;
    this.termsOfUseButton = termsOfUseButton;
    this.virtualUserConsumerNumber = virtualUserConsumerNumber;
  }

  @NonNull
  public static SettingsMenuBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each lookup lets the code after the block report the exact failing ID.
    // For example, a missing settings_feedback_button breaks out after four successful lookups, so
    // the terms of use and virtual user number views are never checked.
    missingId: {
      id = R.id.consumer_number;
      TextView consumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      TextView consumerNumberHeading = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.settings_app_info_button;
      LinearLayout appInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (appInfoButton == null) {
        break missingId;
      }

      id = R.id.settings_changers_button;
      LinearLayout changersButton = ViewBindings.findChildViewById(rootView, id);
      if (changersButton == null) {
        break missingId;
      }

      id = R.id.settings_feedback_button;
      LinearLayout feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.settings_terms_of_use_button;
      LinearLayout termsOfUseButton = ViewBindings.findChildViewById(rootView, id);
      if (termsOfUseButton == null) {
        break missingId;
      }

      id = R.id.virtual_user_consumer_number;
      LinearLayout virtualUserConsumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (virtualUserConsumerNumber == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once every child is found, so any other root type
      // throws ClassCastException here.
      return new SettingsMenuBinding((LinearLayout) rootView, consumerNumber, consumerNumberHeading,
          appInfoButton, changersButton, feedbackButton, termsOfUseButton, virtualUserConsumerNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message joins the fixed prefix with the full resource name that getResourceName returns
    // for the failing ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
