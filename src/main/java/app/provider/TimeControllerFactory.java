package app.provider;

import timing.Stopwatch;

/**
 * The module builds a new Stopwatch over a fresh TimeSource on every call, and this factory does
 * not cache it.
 */
public final class TimeControllerFactory implements t8.a_2 {
  private final ApplicationModule module;

  public TimeControllerFactory(ApplicationModule module) {
    this.module = module;
  }

  public static TimeControllerFactory create(ApplicationModule module) {
    return new TimeControllerFactory(module);
  }

  public static Stopwatch provideTimeController(ApplicationModule instance) {
    return (Stopwatch) z7.c_2.c(instance.provideTimeController());
  }

  @Override public Stopwatch get() {
    return provideTimeController(this.module);
  }
}
