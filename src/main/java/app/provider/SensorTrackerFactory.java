/*
 * Assembles a SensorTracker from a SensorManager, an EventDownsampling, an EventProcessor and a
 * Stopwatch, each pulled from its own raw provider, and hands them to
 * SensingModule.provideSensorTracker. get() resolves the four providers and delegates to the
 * static provide(), which callers that already hold the objects can use directly. Each get() can
 * therefore yield a new tracker unless the caller caches the factory, as TrackerComponent does
 * with single().
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.hardware.SensorManager;

import processor.EventProcessor;
import downsampling.EventDownsampling;
import sensor.SensorTracker;
import timing.Stopwatch;

/**
 * Supplies a SensorTracker from SensingModule. The casts in get() decide what each provider must
 * yield.
 */
public final class SensorTrackerFactory implements Provider {
   private final SensingModule module;
   /**
    * Must yield a SensorManager. Like the other providers, this is checked only by the cast in
    * get().
    */
   private final Provider sensorManagerProvider;
   private final Provider eventDownsamplingProvider;
   private final Provider eventProcessorProvider;
   private final Provider stopwatchProvider;

   /**
    * eventDownsamplingProvider must yield EventDownsampling, eventProcessorProvider an
    * EventProcessor, and stopwatchProvider a Stopwatch. A provider of another type passes
    * construction and fails only when get() casts it.
    */
   public SensorTrackerFactory(SensingModule module, Provider sensorManagerProvider,
                               Provider eventDownsamplingProvider,
                               Provider eventProcessorProvider,
                               Provider stopwatchProvider) {
      this.module = module;
      this.sensorManagerProvider = sensorManagerProvider;
      this.eventDownsamplingProvider = eventDownsamplingProvider;
      this.eventProcessorProvider = eventProcessorProvider;
      this.stopwatchProvider = stopwatchProvider;
   }

   public static SensorTracker provide(SensingModule module, SensorManager sensorManager,
                                       EventDownsampling eventDownsampling, EventProcessor eventProcessor,
                                       Stopwatch stopwatch) {
      // A null tracker from the module fails here with NullPointerException rather than at first
      // use.
      return Preconditions.checkNotNull(module.provideSensorTracker(sensorManager, eventDownsampling, eventProcessor, stopwatch));
   }

   public static SensorTrackerFactory create(SensingModule module, Provider sensorManagerProvider,
                                             Provider eventDownsamplingProvider,
                                             Provider eventProcessorProvider,
                                             Provider stopwatchProvider) {
      return new SensorTrackerFactory(module, sensorManagerProvider, eventDownsamplingProvider, eventProcessorProvider, stopwatchProvider);
   }

   @Override
   public SensorTracker get() {
      // Java evaluates arguments left to right, so the providers run in this order and any side
      // effects follow it. A provider of the wrong type throws ClassCastException before the
      // module is reached, and the providers before it will already have run.
      return provide(this.module, (SensorManager)this.sensorManagerProvider.get(),
              (EventDownsampling)this.eventDownsamplingProvider.get(),
              (EventProcessor)this.eventProcessorProvider.get(), (Stopwatch)this.stopwatchProvider.get());
   }
}
