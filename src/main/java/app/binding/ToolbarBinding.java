/*
 * Binds an already-inflated toolbar layout to typed fields: ImageViews, LinearLayout wrappers, a
 * logo and a title TextView. bind looks up each required child by ID in order, uses the root
 * itself as toolbarContainer, and throws a NullPointerException naming the first absent ID. The
 * private constructor stores the references, so bind is the only way to obtain an instance.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.kilpilahti.R;

public final class ToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * deleteAction and reloadAction are the ImageViews with IDs action_delete and action_reload.
   * deleteButton and reloadButton are separate LinearLayouts with their own IDs.
   */
  @NonNull
  public final ImageView deleteAction;

  @NonNull
  public final ImageView reloadAction;

  /**
   * The same object as the private rootView; this class exposes the root through this field.
   */
  @NonNull
  public final LinearLayout toolbarContainer;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout toolbarTitleLayout;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView deleteAction,
      @NonNull ImageView reloadAction, @NonNull LinearLayout toolbarContainer,
      @NonNull LinearLayout deleteButton, @NonNull LinearLayout helpButton,
      @NonNull LinearLayout toolbarTitleLayout, @NonNull LinearLayout reloadButton,
      @NonNull ImageView toolbarLogo, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.deleteAction = deleteAction;
    this.reloadAction = reloadAction;
    this.toolbarContainer = toolbarContainer;
    this.deleteButton = deleteButton;
    this.helpButton = helpButton;
    this.toolbarTitleLayout = toolbarTitleLayout;
    this.reloadButton = reloadButton;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search. For example, if help_button is absent, action_delete,
    // action_reload and delete_button succeed, id stays on help_button, and the four later IDs are
    // skipped.
    missingId: {
      id = R.id.action_delete;
      ImageView deleteAction = ViewBindings.findChildViewById(rootView, id);
      if (deleteAction == null) {
        break missingId;
      }

      id = R.id.action_reload;
      ImageView reloadAction = ViewBindings.findChildViewById(rootView, id);
      if (reloadAction == null) {
        break missingId;
      }

      // This cast runs before the remaining lookups. A root that is not a LinearLayout therefore
      // throws ClassCastException here, even if delete_button or a later ID would also be missing.
      LinearLayout toolbarContainer = (LinearLayout) rootView;

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout toolbarTitleLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitleLayout == null) {
        break missingId;
      }

      id = R.id.reload_button;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // rootView is passed twice: once as the private root and once as toolbarContainer.
      return new ToolbarBinding((LinearLayout) rootView, deleteAction, reloadAction,
          toolbarContainer, deleteButton, helpButton, toolbarTitleLayout, reloadButton, toolbarLogo,
          toolbarTitle);
    }
    // Resolves the failing numeric ID to its resource name so the exception message identifies the
    // view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
