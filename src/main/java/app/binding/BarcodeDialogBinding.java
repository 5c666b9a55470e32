/*
 * Wraps the barcode_dialog layout: the ticket info text, the barcode image and its frame, a second
 * text walttiText, and the close button. Either inflate overload builds the layout and hands its
 * root to bind. bind finds the five ids in a fixed order and returns a binding only when all are
 * present. Otherwise it throws NullPointerException naming the first one missing. The binding only
 * holds references; filling the image and texts and wiring the close button are left to the
 * calling code.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.barcode_dialog: the ticket's info text, its code image and the close button.
 */
public final class BarcodeDialogBinding {
  /**
   * The root is cast from the view given to bind, so a top-level view other than a LinearLayout
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView barcodeImage;

  @NonNull
  public final FrameLayout barcodeLayout;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final TextView ticketInfoText;

  @NonNull
  public final TextView walttiText;

  private BarcodeDialogBinding(@NonNull LinearLayout rootView, @NonNull ImageView barcodeImage, @NonNull FrameLayout barcodeLayout, @NonNull Button closeButton, @NonNull TextView ticketInfoText, @NonNull TextView walttiText) {
    this.rootView = rootView;
    this.barcodeImage = barcodeImage;
    this.barcodeLayout = barcodeLayout;
    this.closeButton = closeButton;
    this.ticketInfoText = ticketInfoText;
    this.walttiText = walttiText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root unattached and without parent-derived layout params. That fits
    // content handed to a dialog afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view, so the returned view is always the layout root that
    // bind expects.
    View root = inflater.inflate(R.layout.barcode_dialog, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeDialogBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still set to that view. Success returns from within the
    // block.
    missingId: {
      // Checked first, so a layout missing both barcodeImage and closeButton reports barcodeImage.
      id = R.id.barcodeImage;
      ImageView barcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (barcodeImage == null) {
        break missingId;
      }

      id = R.id.barcodeLayout;
      FrameLayout barcodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (barcodeLayout == null) {
        break missingId;
      }

      id = R.id.closeButton;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.ticketInfoText;
      TextView ticketInfoText = ViewBindings.findChildViewById(rootView, id);
      if (ticketInfoText == null) {
        break missingId;
      }

      id = R.id.walttiText;
      TextView walttiText = ViewBindings.findChildViewById(rootView, id);
      if (walttiText == null) {
        break missingId;
      }

      // Reached only when all five views were found.
      return new BarcodeDialogBinding((LinearLayout) rootView, barcodeImage, barcodeLayout, closeButton, ticketInfoText, walttiText);
    }
    // Reached only through a break, with id naming the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
