/*
 * Binds a list row layout whose LinearLayout root holds a check image, a meta text and a title
 * text. inflate builds the row and optionally adds it to a parent. bind then resolves the three
 * children in order, or throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/** ViewBinding class for {@link R.layout#list_item_option} */
public final class ListItemOptionBinding {
  @NonNull
  private final LinearLayout rootView;

  public final ImageView checkImage;

  public final TextView meta;

  public final TextView title;

  private ListItemOptionBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkImage,
      @NonNull TextView meta, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.meta = meta;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the row itself; parent, if given, only supplies
    // layout params.
    View root = inflater.inflate(R.layout.list_item_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemOptionBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      // The title id is read from com.google.firebase.R rather than the app's R. This lookup
      // matches only if the row's title view carries that exact id value.
      id = com.google.firebase.R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ListItemOptionBinding((LinearLayout) rootView, checkImage, meta, title);
    }
    // With checkImage and meta found but no title, for example, id holds the firebase title id and
    // the message shows its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
