/*
 * Wraps the fragment_service_info layout: the tabs and pager, the info table, a no-service card,
 * an included spinner, and a text, button, image and sub-layout. inflate builds the layout without
 * attaching it and hands the root to bind. bind resolves the ids in a fixed order, builds a nested
 * ProgressSpinnerBinding2 for the include, and takes serviceInfoLayout from the root itself. The
 * first missing view ends bind with a NullPointerException carrying that id's resource name, and
 * no binding is returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import net.payiq.kilpilahti.R;

/**
 * Binding for R.layout.fragment_service_info. Unlike the other bindings here, it offers only the
 * three-argument inflate.
 */
public final class FragmentServiceInfoBinding {
  /**
   * This is the same object as serviceInfoLayout, because both are set from the root view passed
   * to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The field and the local in bind share the name TableLayout with the widget class. Java keeps
   * type names and variable names apart, so both compile.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final AppCompatButton button;

  /**
   * Typed as ViewPager2, so paging and adapter calls go through this field. It is not configured
   * here.
   */
  @NonNull
  public final ViewPager2 container;

  @NonNull
  public final ImageView imageLayout;

  /**
   * Bound only. Whether the card is shown is decided by the calling code.
   */
  @NonNull
  public final CardView noService;

  @NonNull
  public final TabLayout pageTabs;

  /**
   * An included layout, exposed as its own binding rather than as a plain View.
   */
  @NonNull
  public final ProgressSpinnerBinding2 progressSpinner;

  @NonNull
  public final ConstraintLayout serviceInfoLayout;

  /**
   * Looked up after the root cast, so a wrong root type is reported before this view is checked.
   */
  @NonNull
  public final RelativeLayout subLayout2;

  @NonNull
  public final TextView textView;

  private FragmentServiceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TableLayout TableLayout, @NonNull AppCompatButton button,
      @NonNull ViewPager2 container,
      @NonNull ImageView imageLayout, @NonNull CardView noService,
      @NonNull TabLayout pageTabs, @NonNull ProgressSpinnerBinding2 progressSpinner,
      @NonNull ConstraintLayout serviceInfoLayout,
      @NonNull RelativeLayout subLayout2, @NonNull TextView textView) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.button = button;
    this.container = container;
    this.imageLayout = imageLayout;
    this.noService = noService;
    this.pageTabs = pageTabs;
    this.progressSpinner = progressSpinner;
    this.serviceInfoLayout = serviceInfoLayout;
    this.subLayout2 = subLayout2;
    this.textView = textView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent must be non-null when attachToParent is true. The inflater never attaches, so bind
   * receives the inflated root.
   */
  @NonNull
  public static FragmentServiceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build the root's layout params from it.
    View root = inflater.inflate(R.layout.fragment_service_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceInfoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // The id resource is also named TableLayout, which matches the field and the local.
      id = R.id.TableLayout;
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.button;
      AppCompatButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.container;
      ViewPager2 container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      ImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.noService;
      CardView noService = ViewBindings.findChildViewById(rootView, id);
      if (noService == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      // Only the include's root is checked here. ProgressSpinnerBinding2.bind then handles the
      // views inside it.
      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // The nested bind is handed the include's root. Anything it throws propagates out of this
      // bind before subLayout2 and textView are checked.
      ProgressSpinnerBinding2 binding_progressSpinner = ProgressSpinnerBinding2.bind(progressSpinner);

      // serviceInfoLayout is the root itself, so there is no lookup. The cast throws
      // ClassCastException for any other root type, and it does so before subLayout2 and textView
      // are looked up.
      ConstraintLayout serviceInfoLayout = (ConstraintLayout) rootView;

      id = R.id.subLayout2;
      RelativeLayout subLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (subLayout2 == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast a second time here. Because serviceInfoLayout already passed the same
      // cast, this one cannot fail.
      return new FragmentServiceInfoBinding((ConstraintLayout) rootView, TableLayout, button,
          container, imageLayout, noService, pageTabs, binding_progressSpinner, serviceInfoLayout,
          subLayout2, textView);
    }
    // Reached only through a break, with id left on the first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
