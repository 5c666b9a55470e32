/*
 * Exposes ApplicationModule.provideTimeController() as a Stopwatch Provider. get() forwards to the
 * static provideTimeController(), which applies the null check.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import timing.Stopwatch;

/**
 * The module builds a new Stopwatch over a fresh TimeSource on every call, and this factory does
 * not cache it.
 */
public final class StopwatchFactory implements Provider {
  private final ApplicationModule module;

  public StopwatchFactory(ApplicationModule module) {
    this.module = module;
  }

  public static StopwatchFactory create(ApplicationModule module) {
    return new StopwatchFactory(module);
  }

  public static Stopwatch provideTimeController(ApplicationModule instance) {
    // TrackerComponent wraps this factory in single(), so within that graph one Stopwatch is
    // shared by every consumer.
    return Preconditions.checkNotNull(instance.provideTimeController());
  }

  @Override public Stopwatch get() {
    return provideTimeController(this.module);
  }
}
