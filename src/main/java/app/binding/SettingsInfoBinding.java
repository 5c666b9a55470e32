/*
 * Collects five child views of a settings info view rooted in a LinearLayout: the consumer number
 * and its heading, plus three LinearLayouts for app info, feedback and terms of use. Unlike the
 * other bindings, there is only bind, so the caller must supply a view that is already inflated.
 * Lookups run in a fixed order and stop at the first absent id with an exception naming it.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the consumer number and settings button views of a settings info view.
 */
public final class SettingsInfoBinding {
  /**
   * Set from the view passed to bind, cast to LinearLayout; no getter returns it.
   */
  private final LinearLayout rootView;

  /**
   * Typed as LinearLayout rather than Button, matching the cast in bind, as are the feedback and
   * terms of use entries.
   */
  public final LinearLayout appInfoButton;

  public final TextView consumerNumber;

  public final TextView consumerNumberHeading;

  public final LinearLayout feedbackButton;

  public final LinearLayout termsOfUseButton;

  private SettingsInfoBinding(LinearLayout rootView, TextView consumerNumber,
      TextView consumerNumberHeading, LinearLayout appInfoButton,
      LinearLayout feedbackButton, LinearLayout termsOfUseButton) {
    this.rootView = rootView;
    this.appInfoButton = appInfoButton;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.feedbackButton = feedbackButton;
    this.termsOfUseButton = termsOfUseButton;
  }

  /**
   * The given view must be a LinearLayout and must contain all five ids among its children.
   * Otherwise a ClassCastException or the NullPointerException below results.
   */
  public static SettingsInfoBinding bind(View view) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.consumer_number;
      TextView consumerNumber = (TextView) ViewBindings.findChildViewById(view, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      TextView consumerNumberHeading = (TextView) ViewBindings.findChildViewById(view, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.settings_app_info_button;
      LinearLayout appInfoButton = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (appInfoButton == null) {
        break missingId;
      }

      id = R.id.settings_feedback_button;
      LinearLayout feedbackButton = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.settings_terms_of_use_button;
      LinearLayout termsOfUseButton = (LinearLayout) ViewBindings.findChildViewById(view, id);
      if (termsOfUseButton == null) {
        break missingId;
      }

      // Cast only here, after every lookup succeeded, so a missing child is reported before a
      // wrong root type would be.
      return new SettingsInfoBinding((LinearLayout) view, consumerNumber, consumerNumberHeading,
          appInfoButton, feedbackButton, termsOfUseButton);
    }
    // For example, if settings_feedback_button is absent, id still holds that value and its
    // resource name is reported, and the terms of use lookup never runs.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
