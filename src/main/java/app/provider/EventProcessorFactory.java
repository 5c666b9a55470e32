package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import transmission.TrackerApi;

/**
 * Supplies a TrackerApi, taken from TransmissionModule.provideTrackerApi on every get(). No
 * application is needed.
 */
public final class EventProcessorFactory implements Provider {
  private final TransmissionModule module;

  public EventProcessorFactory(TransmissionModule module) {
    this.module = module;
  }

  public static EventProcessorFactory create(TransmissionModule module) {
    return new EventProcessorFactory(module);
  }

  public static TrackerApi provideEventProcessor(TransmissionModule instance) {
    return (TrackerApi) Preconditions.checkNotNull(instance.provideTrackerApi());
  }

  @Override
  public TrackerApi get() {
    return provideEventProcessor(this.module);
  }
}
