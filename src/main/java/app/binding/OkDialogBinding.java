/*
 * Binds the ok_dialog layout. bind looks up its title, message, button, table and nested image
 * layout under a RelativeLayout root and returns them in one object, and the inflate overloads
 * create the view tree first and then call bind. If any of the five children is absent, bind
 * throws with that id's resource name instead of returning.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

public final class OkDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final Button buttonOk;

  /**
   * A nested binding rather than a view, built by ImageLayoutBinding.bind from the child with id
   * imageLayout.
   */
  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTitle;

  private OkDialogBinding(@NonNull RelativeLayout rootView, @NonNull TableLayout TableLayout,
      @NonNull Button buttonOk, @NonNull ImageLayoutBinding imageLayout,
      @NonNull TextView textMessage, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.buttonOk = buttonOk;
    this.imageLayout = imageLayout;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OkDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OkDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the new root rather than parent. Attaching is done by
    // addView below, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.ok_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OkDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout TableLayout = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      // These resource ids use underscores, so a failure message names text_message or text_title,
      // while the fields are textMessage and textTitle.
      id = R.id.text_message;
      TextView textMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all five children were found, so a root of
      // another type throws ClassCastException here.
      return new OkDialogBinding((RelativeLayout) rootView, TableLayout, buttonOk,
          binding_imageLayout, textMessage, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
