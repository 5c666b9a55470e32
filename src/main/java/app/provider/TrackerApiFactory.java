/*
 * Adapts TransmissionModule.provideTrackerApi() to a Provider. get() forwards to the static
 * provideTrackerApi(), which rejects a null client.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import transmission.TrackerApi;

/**
 * Supplies a TrackerApi, taken from TransmissionModule.provideTrackerApi on every get(). No
 * application is needed.
 */
public final class TrackerApiFactory implements Provider {
  private final TransmissionModule module;

  public TrackerApiFactory(TransmissionModule module) {
    this.module = module;
  }

  public static TrackerApiFactory create(TransmissionModule module) {
    return new TrackerApiFactory(module);
  }

  public static TrackerApi provideTrackerApi(TransmissionModule instance) {
    // Each call builds a new Retrofit client in the module. TrackerComponent wraps this factory in
    // single(), so the graph keeps one client.
    return Preconditions.checkNotNull(instance.provideTrackerApi());
  }

  @Override
  public TrackerApi get() {
    return provideTrackerApi(this.module);
  }
}
