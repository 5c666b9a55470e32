/*
 * Binds an already inflated view whose RelativeLayout root contains the no-subjects card, its text
 * and a nested RelativeLayout. There is no inflate here, so the caller must pass a view that
 * already holds these three children.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding class for the layout holding the no-subjects card.
 */
public final class NoSubjectsBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from the id no_subjects; noSubjectsText comes from no_subjects_txt and secondSubview
   * from secondsubview.
   */
  @NonNull
  public final CardView noSubjectsCard;

  @NonNull
  public final TextView noSubjectsText;

  @NonNull
  public final RelativeLayout secondSubview;

  private NoSubjectsBinding(
      @NonNull RelativeLayout rootView,
      @NonNull CardView noSubjectsCard,
      @NonNull TextView noSubjectsText,
      @NonNull RelativeLayout secondSubview) {
    this.rootView = rootView;
    this.noSubjectsCard = noSubjectsCard;
    this.noSubjectsText = noSubjectsText;
    this.secondSubview = secondSubview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoSubjectsBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.no_subjects;
      CardView noSubjectsCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsCard == null) {
        break missingId;
      }

      id = R.id.no_subjects_txt;
      TextView noSubjectsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsText == null) {
        break missingId;
      }

      id = R.id.secondsubview;
      RelativeLayout secondSubview = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (secondSubview == null) {
        break missingId;
      }

      // The root is cast only here, after the three lookups; a root that is not a RelativeLayout
      // throws ClassCastException.
      return new NoSubjectsBinding((RelativeLayout) rootView, noSubjectsCard, noSubjectsText,
          secondSubview);
    }
    // id names the first of the three lookups, in the order no_subjects, no_subjects_txt,
    // secondsubview, that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
