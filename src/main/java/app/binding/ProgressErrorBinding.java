/*
 * Wraps an already inflated LinearLayout and the messageText TextView found under it. The
 * constructor is private and there is no inflate method, so bind on an existing view is the only
 * way to get one.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the message line under the loading screen spinner. It is only bound from
 * an included view.
 */
public final class ProgressErrorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView messageText;

  private ProgressErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.messageText = messageText;
  }

  @NonNull
  public static ProgressErrorBinding bind(@NonNull View rootView) {
    int id;
    // A missing view breaks out of this labelled block with id still holding the failed lookup, so
    // the code after the block reports exactly that id.
    missingId: {
      id = R.id.messageText;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new ProgressErrorBinding((LinearLayout) rootView, messageText);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry, so the
    // exception message names messageText rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
