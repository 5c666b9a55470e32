package app.provider;

import android.content.IntentFilter;

/**
 * Each get() takes a new BATTERY_CHANGED IntentFilter from TrackingIntents.
 */
public final class BatteryFilterFactory implements t8.a_2 {
  private final TrackingIntents module;

  public BatteryFilterFactory(TrackingIntents module) {
    this.module = module;
  }

  public static IntentFilter provideBatteryFilter(TrackingIntents instance) {
    return (IntentFilter) z7.c_2.c(instance.createBatteryFilter());
  }

  public static BatteryFilterFactory create(TrackingIntents module) {
    return new BatteryFilterFactory(module);
  }

  @Override public IntentFilter get() {
    return provideBatteryFilter(this.module);
  }
}
