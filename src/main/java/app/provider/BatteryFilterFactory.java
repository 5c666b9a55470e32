/*
 * Supplies the battery-status IntentFilter from TrackingIntents. It has no other dependency, so
 * get() just calls the static provideBatteryFilter with the stored module, and that method rejects
 * a null filter with a NullPointerException.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.content.IntentFilter;

public final class BatteryFilterFactory implements Provider {
  private final TrackingIntents module;

  public BatteryFilterFactory(TrackingIntents module) {
    this.module = module;
  }

  public static IntentFilter provideBatteryFilter(TrackingIntents instance) {
    return Preconditions.checkNotNull(instance.createBatteryFilter());
  }

  public static BatteryFilterFactory create(TrackingIntents module) {
    return new BatteryFilterFactory(module);
  }

  @Override public IntentFilter get() {
    return provideBatteryFilter(this.module);
  }
}
