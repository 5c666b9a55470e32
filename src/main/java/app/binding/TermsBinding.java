/*
 * Collects the five views of the terms layout after inflating R.layout.terms. The one-argument
 * inflate delegates with a null parent and no attaching. The three-argument form inflates
 * detached, adds the root to the parent only when asked, and then calls bind. bind looks up the
 * accept text, check box, cancel button, container and OK button in that order. It throws a
 * NullPointerException naming the first missing id, so a returned binding always has all five set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Holds the views of the terms layout: the license page's container, the accept text and box,
 * and the OK and Cancel buttons (whose android:onClick names onOkClick and onCancelClick).
 */
public final class TermsBinding {
  /**
   * None of these fields carry nullness annotations, but bind only builds an instance after every
   * lookup has found its view.
   */
  private final LinearLayout rootView;

  public final TextView acceptTermsText;

  public final CheckBox acceptCheckBox;

  public final Button cancelButton;

  public final FrameLayout container;

  public final Button okButton;

  private TermsBinding(LinearLayout rootView, TextView acceptTermsText, CheckBox acceptCheckBox,
      Button cancelButton, FrameLayout container, Button okButton) {
    this.rootView = rootView;
    this.acceptTermsText = acceptTermsText;
    this.acceptCheckBox = acceptCheckBox;
    this.cancelButton = cancelButton;
    this.container = container;
    this.okButton = okButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static TermsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TermsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.terms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TermsBinding bind(View rootView) {
    int id;
    missingId: {
      // Each id is assigned before its lookup, so a break leaves id pointing at the view that was
      // not found.
      id = R.id.accept_terms_text;
      TextView acceptTermsText = ViewBindings.findChildViewById(rootView, id);
      if (acceptTermsText == null) {
        break missingId;
      }

      id = R.id.accept_check_box;
      CheckBox acceptCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (acceptCheckBox == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // container is a FrameLayout inside the layout, separate from the LinearLayout root that
      // getRoot returns.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // The root cast requires the terms layout's top element to be a LinearLayout.
      return new TermsBinding((LinearLayout) rootView, acceptTermsText, acceptCheckBox,
          cancelButton, container, okButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
