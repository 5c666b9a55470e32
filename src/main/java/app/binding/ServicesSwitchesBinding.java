/*
 * Binds an already inflated LinearLayout holding bus, boat and bike switch containers plus two
 * layouts with ids start_empty and end_empty. bind is the only entry point. It finds all five
 * children in order, casting each to LinearLayout, and throws naming the first one not found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import net.payiq.kilpilahti.R;

import androidx.viewbinding.ViewBindings;

/**
 * ViewBinding class for the layout holding the service switches.
 */
public final class ServicesSwitchesBinding {
  /**
   * The view passed to bind, cast to LinearLayout only after all five children are found; a root
   * of another type throws ClassCastException at that point.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the five public fields is a LinearLayout, so every one of these ids in the layout must
   * name a LinearLayout or a subclass.
   */
  @NonNull
  public final LinearLayout endEmpty;

  @NonNull
  public final LinearLayout servicesBikeSwitch;

  @NonNull
  public final LinearLayout servicesBoatSwitch;

  @NonNull
  public final LinearLayout servicesBusSwitch;

  @NonNull
  public final LinearLayout startEmpty;

  private ServicesSwitchesBinding(
      @NonNull LinearLayout rootView,
      @NonNull LinearLayout endEmpty,
      @NonNull LinearLayout servicesBikeSwitch,
      @NonNull LinearLayout servicesBoatSwitch,
      @NonNull LinearLayout servicesBusSwitch,
      @NonNull LinearLayout startEmpty) {
    this.rootView = rootView;
    this.endEmpty = endEmpty;
    this.servicesBikeSwitch = servicesBikeSwitch;
    this.servicesBoatSwitch = servicesBoatSwitch;
    this.servicesBusSwitch = servicesBusSwitch;
    this.startEmpty = startEmpty;
  }

  @NonNull
  public static ServicesSwitchesBinding bind(@NonNull View rootView) {
    // The first child view that is not found breaks out with its id for the error below.
    int id;
    missingId: {
      // Lookups run from end_empty first to start_empty last. When several are missing, the error
      // names whichever comes first in this order, not in layout order.
      id = R.id.end_empty;
      LinearLayout endEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (endEmpty == null) {
        break missingId;
      }

      id = R.id.services_bike_switch;
      LinearLayout servicesBikeSwitch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesBikeSwitch == null) {
        break missingId;
      }

      id = R.id.services_boat_switch;
      LinearLayout servicesBoatSwitch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesBoatSwitch == null) {
        break missingId;
      }

      id = R.id.services_bus_switch;
      LinearLayout servicesBusSwitch = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (servicesBusSwitch == null) {
        break missingId;
      }

      id = R.id.start_empty;
      LinearLayout startEmpty = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (startEmpty == null) {
        break missingId;
      }

      return new ServicesSwitchesBinding((LinearLayout) rootView, endEmpty, servicesBikeSwitch,
          servicesBoatSwitch, servicesBusSwitch, startEmpty);
    }
    // For example, with only services_boat_switch absent the block breaks at the third lookup and
    // the message carries that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
