/*
 * Binds the option dialog layout, giving typed access to its title text and list view. The inflate
 * overload builds the tree without attaching it unless asked. bind then looks up list before title
 * and returns only when both exist below the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Binding of the option picker dialog: a title over the list of an option's values.
 */
public final class OptionDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView list;

  @NonNull
  public final TextView title;

  private OptionDialogBinding(@NonNull LinearLayout rootView, @NonNull ListView list,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.list = list;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false, so the returned view is the dialog root that bind casts to LinearLayout;
    // parent only provides layout parameters and may be null when not attaching.
    View root = inflater.inflate(R.layout.option_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Checked after list, so a layout lacking both reports list in the exception.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new OptionDialogBinding((LinearLayout) rootView, list, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
