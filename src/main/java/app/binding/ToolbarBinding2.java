/*
 * Wraps an existing toolbar view, a RelativeLayout, with typed references to its back and delete
 * controls and its logo. It is built only through bind on a view that is already inflated, because
 * it offers no inflate methods.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import net.payiq.kilpilahti.R;
import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding2 {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * actionBack and actionDelete are ImageViews, while backButton and deleteButton are LinearLayout
   * containers with their own ids. bind requires all four to be present.
   */
  @NonNull
  public final ImageView actionBack;

  @NonNull
  public final ImageView actionDelete;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final ImageView toolbarLogo;

  private ToolbarBinding2(@NonNull RelativeLayout rootView, @NonNull ImageView actionBack,
      @NonNull ImageView actionDelete, @NonNull LinearLayout backButton,
      @NonNull LinearLayout deleteButton, @NonNull ImageView toolbarLogo) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionDelete = actionDelete;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.toolbarLogo = toolbarLogo;
  }

  @NonNull
  public static ToolbarBinding2 bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one breaks out and is reported.
    int id;
    missingId: {
      // The ids use underscores, such as action_back, so failure messages use those names rather
      // than the camelCase field names.
      id = R.id.action_back;
      ImageView actionBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      id = R.id.action_delete;
      ImageView actionDelete = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.back_button;
      LinearLayout backButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      LinearLayout deleteButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The root cast to RelativeLayout throws
      // ClassCastException if bind was handed another kind of view.
      return new ToolbarBinding2((RelativeLayout) rootView, actionBack, actionDelete, backButton,
          deleteButton, toolbarLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
