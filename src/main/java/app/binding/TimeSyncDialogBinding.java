/*
 * Collects the views of the time_sync_dialog layout: title, message, table, a clock image, a logo
 * image and cancel and ok buttons. Each inflate overload creates the layout and hands the root to
 * bind. bind looks up seven child ids in a fixed order and builds the object only if all are
 * found. Otherwise it throws, naming the first one missing. The private constructor sets the
 * fields once, and nothing reassigns them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the time_sync_dialog layout.
 */
public final class TimeSyncDialogBinding {
  /**
   * Returned by getRoot. bind casts its argument to ScrollView, so another root type fails with
   * ClassCastException.
   */
  private final ScrollView rootScrollView;

  public final Button cancelButton;

  /**
   * Unlike the message dialog binding, the images here are two plain ImageViews rather than a
   * nested binding.
   */
  public final ImageView clockImage;

  public final ImageView logoImage;

  public final Button okButton;

  public final TableLayout tableLayout;

  public final TextView messageText;

  public final TextView titleText;

  private TimeSyncDialogBinding(ScrollView rootScrollView,
      TableLayout tableLayout, Button cancelButton, Button okButton,
      ImageView clockImage, ImageView logoImage, TextView messageText,
      TextView titleText) {
    this.rootScrollView = rootScrollView;
    this.tableLayout = tableLayout;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.clockImage = clockImage;
    this.logoImage = logoImage;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  public ScrollView getRoot() {
    return rootScrollView;
  }

  public static TimeSyncDialogBinding inflate(LayoutInflater inflater) {
    // Passes a null parent, so the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  public static TimeSyncDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root that bind needs, not the parent. The
    // addView below does the attaching, and it requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.time_sync_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Shares ids such as TableLayout, buttonOk and text_title with the message dialog layout, but
   * resolves them here against this root only.
   */
  public static TimeSyncDialogBinding bind(View rootView) {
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

      id = R.id.imageViewClock;
      ImageView clockImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (clockImage == null) {
        break missingId;
      }

      id = R.id.imageViewLogo;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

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

      // Built only once all seven views are non-null.
      return new TimeSyncDialogBinding((ScrollView) rootView, tableLayout, cancelButton, okButton,
          clockImage, logoImage, messageText, titleText);
    }
    // For example, if imageViewLogo is absent after the first four were found, id still holds
    // imageViewLogo, and the message names it. text_message and text_title are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
