/*
 * Inflates the registration layout and resolves its background image and ViewPager2 by id into
 * final fields. If either is absent, it throws with the missing view's resource name. inflate
 * inflates detached, attaches only on request and always delegates to bind.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import net.payiq.kilpilahti.R;

/**
 * Typed references for the registration window: background and page pager.
 */
public final class ActivityRegistrationBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundView;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityRegistrationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView backgroundView, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.viewPager = viewPager;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRegistrationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached and then calling addView keeps the returned root as the layout's own
    // root. attachToParent true with a null parent throws in addView.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRegistrationBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block sends every failed lookup to one throw, with id still set to the view that
    // was not found. For example, a missing viewPager leaves id equal to R.id.viewPager.
    missingId: {
      id = R.id.backgroundView;
      ImageView backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout with another root type fails here.
      return new ActivityRegistrationBinding((RelativeLayout) rootView, backgroundView, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
