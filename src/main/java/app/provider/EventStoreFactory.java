/*
 * Supplies an EventStore. get() takes the Application from its provider and calls
 * ApplicationModule.provideEventStore. That method builds a new EventStore on every call and
 * nothing is cached here, so each get() yields a fresh store.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

import store.EventStore;

public final class EventStoreFactory implements Provider {
  private final ApplicationModule module;

  private final Provider application;

  public EventStoreFactory(ApplicationModule module, Provider application) {
    this.module = module;
    this.application = application;
  }

  public static EventStore provideEventStore(ApplicationModule instance,
      Application application) {
    return Preconditions.checkNotNull(instance.provideEventStore(application));
  }

  public static EventStoreFactory create(ApplicationModule module, Provider application) {
    return new EventStoreFactory(module, application);
  }

  @Override
  public EventStore get() {
    return provideEventStore(this.module, (Application) this.application.get());
  }
}
