package app.provider;

import android.app.Application;

import store.EventStore;

/**
 * Each get() reads the application from its provider. The module creates a new EventStore on every
 * call.
 */
public final class EventStoreFactory implements t8.a_2 {
  private final ApplicationModule module;

  private final t8.a_2 application;

  public EventStoreFactory(ApplicationModule module, t8.a_2 application) {
    this.module = module;
    this.application = application;
  }

  public static EventStore provideEventStore(ApplicationModule instance,
      Application application) {
    return (EventStore) z7.c_2.c(instance.provideEventStore(application));
  }

  public static EventStoreFactory create(ApplicationModule module, t8.a_2 application) {
    return new EventStoreFactory(module, application);
  }

  @Override
  public EventStore get() {
    return provideEventStore(this.module, (Application) this.application.get());
  }
}
