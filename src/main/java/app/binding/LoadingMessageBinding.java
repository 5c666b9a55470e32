/*
 * Binds the loading message layout: bind finds the one required text view below the given root and
 * returns it together with the root. It throws NullPointerException naming adbMessage when that
 * view is absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

/**
 * Typed references for the loading message (loading_message), included where a screen waits.
 */
public final class LoadingMessageBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView adbMessage;

  private LoadingMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView adbMessage) {
    this.rootView = rootView;
    this.adbMessage = adbMessage;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingMessageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adbMessage;
      TextView adbMessage = ViewBindings.findChildViewById(rootView, id);
      if (adbMessage == null) {
        break missingId;
      }

      // The root is cast only after the lookup, so a root that is not a LinearLayout fails with
      // ClassCastException only once adbMessage has been found.
      return new LoadingMessageBinding((LinearLayout) rootView, adbMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
