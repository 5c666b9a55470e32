/*
 * Gives typed, non-null access to the views of the card reader activity layout. inflate builds the
 * view tree from the layout resource and hands its root to bind. bind looks up each required child
 * by ID in a fixed order. It returns a fully populated binding only when every lookup succeeds;
 * otherwise it throws, naming the first ID it could not find. The private constructor sets each
 * final field once, so a binding always reflects the tree it was bound from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class CardReaderBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout appStartingLayout;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView nfcLogo;

  private CardReaderBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout appStartingLayout, @NonNull Button cancelButton,
      @NonNull TextView infoText, @NonNull ImageView logo, @NonNull ImageView nfcLogo) {
    this.rootView = rootView;
    this.appStartingLayout = appStartingLayout;
    this.cancelButton = cancelButton;
    this.infoText = infoText;
    this.logo = logo;
    this.nfcLogo = nfcLogo;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardReaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachToParent false, so the root comes back detached for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and adds the root by hand afterwards. With attachToParent true the
    // parent must therefore be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_foli_travel_card_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardReaderBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before searching, so a break leaves id on exactly the first
    // missing view. For example, if only btnCancel is absent, the block stops there and infoText,
    // logo and nfc_logo are never looked up.
    missingId: {
      id = R.id.appstartingLayout;
      LinearLayout appStartingLayout = ViewBindings.findChildViewById(rootView, id);
      if (appStartingLayout == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.nfc_logo;
      ImageView nfcLogo = ViewBindings.findChildViewById(rootView, id);
      if (nfcLogo == null) {
        break missingId;
      }

      // The root is cast only after all five children are found, so a root that is not a
      // ScrollView throws ClassCastException here rather than the missing-ID error.
      return new CardReaderBinding((ScrollView) rootView, appStartingLayout, cancelButton,
          infoText, logo, nfcLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
