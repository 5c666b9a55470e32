package app.provider;

import transmission.TrackerApi;

/**
 * Supplies a TrackerApi, taken from TransmissionModule.provideTrackerApi on every get(). No
 * application is needed.
 */
public final class EventProcessorFactory implements t8.a_2 {
  private final TransmissionModule module;

  public EventProcessorFactory(TransmissionModule module) {
    this.module = module;
  }

  public static EventProcessorFactory create(TransmissionModule module) {
    return new EventProcessorFactory(module);
  }

  public static TrackerApi provideEventProcessor(TransmissionModule instance) {
    return (TrackerApi) z7.c_2.c(instance.provideTrackerApi());
  }

  @Override
  public TrackerApi get() {
    return provideEventProcessor(this.module);
  }
}
