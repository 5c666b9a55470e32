/*
 * Collects the views of the message_dialog layout into one object so callers reach the title,
 * message, table, nested image block and the two buttons through fields instead of repeated
 * lookups. Both inflate overloads create the layout and pass its root to bind. bind looks up each
 * required child in a fixed order and builds the object only when all six are present. Otherwise
 * it throws, naming the first absent id. The private constructor sets every field once, and
 * nothing reassigns them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the message_dialog layout.
 */
public final class MessageDialogBinding {
  /**
   * Returned by getRoot. bind casts the incoming view to ScrollView, so a layout with another root
   * type fails there with ClassCastException.
   */
  private final ScrollView rootScrollView;

  public final Button cancelButton;

  /**
   * Built in bind by passing the imageLayout child view to ImageLayoutBinding.bind, rather than
   * stored as a plain view.
   */
  public final ImageLayoutBinding imageLayoutBinding;

  public final Button okButton;

  public final TableLayout tableLayout;

  public final TextView messageText;

  public final TextView titleText;

  private MessageDialogBinding(ScrollView rootScrollView, TableLayout tableLayout,
      Button cancelButton, Button okButton,
      ImageLayoutBinding imageLayoutBinding, TextView messageText,
      TextView titleText) {
    this.rootScrollView = rootScrollView;
    this.tableLayout = tableLayout;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.imageLayoutBinding = imageLayoutBinding;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  public ScrollView getRoot() {
    return rootScrollView;
  }

  public static MessageDialogBinding inflate(LayoutInflater inflater) {
    // With no parent, the inflated root gets no parent layout params and is attached nowhere.
    return inflate(inflater, null, false);
  }

  public static MessageDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root instead of the parent, and
    // bind needs that root. Attaching is done by the next lines instead, which need a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MessageDialogBinding bind(View rootView) {
    // A missing child view breaks out with its id, which names it in the error.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout tableLayout = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // Runs right after the imageLayout check and before text_message is looked up, so this
      // nested binding is already built even if a later lookup fails.
      ImageLayoutBinding imageLayoutBinding = ImageLayoutBinding.bind(imageLayout);

      id = R.id.text_message;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new MessageDialogBinding((ScrollView) rootView, tableLayout, cancelButton, okButton,
          imageLayoutBinding, messageText, titleText);
    }
    // Reached only through a break, while id still holds the lookup that failed. For example, if
    // buttonOk is absent after TableLayout and buttonCancel were found, the message names
    // buttonOk's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
