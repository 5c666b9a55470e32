package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.hardware.SensorManager;

import processor.EventProcessor;
import downsampling.EventDownsampling;
import sensor.SensorTracker;
import timing.Stopwatch;

/**
 * Supplies a SensorTracker from SensingModule. The provider fields have role-style names, but the
 * casts in get() decide what each must yield.
 */
public final class SensorSourceFactory implements Provider {
   private final SensingModule module;
   private final Provider sensorManagerProvider;
   private final Provider sensorPolicyProvider;
   private final Provider listenerProvider;
   private final Provider eventBusProvider;

   /**
    * sensorPolicyProvider must yield EventDownsampling, listenerProvider an EventProcessor, and
    * eventBusProvider a Stopwatch. A provider of another type passes construction and fails only
    * when get() casts it.
    */
   public SensorSourceFactory(SensingModule module, Provider sensorManagerProvider,
                              Provider sensorPolicyProvider,
                              Provider listenerProvider,
                              Provider eventBusProvider) {
      this.module = module;
      this.sensorManagerProvider = sensorManagerProvider;
      this.sensorPolicyProvider = sensorPolicyProvider;
      this.listenerProvider = listenerProvider;
      this.eventBusProvider = eventBusProvider;
   }

   public static SensorTracker provide(SensingModule module, SensorManager sensorManager,
                                       EventDownsampling sensorPolicy, EventProcessor listener,
                                       Stopwatch eventBus) {
      return (SensorTracker)Preconditions.checkNotNull(module.provideSensorTracker(sensorManager, sensorPolicy, listener, eventBus));
   }

   public static SensorSourceFactory create(SensingModule module, Provider sensorManagerProvider,
                                            Provider sensorPolicyProvider,
                                            Provider listenerProvider,
                                            Provider eventBusProvider) {
      return new SensorSourceFactory(module, sensorManagerProvider, sensorPolicyProvider, listenerProvider, eventBusProvider);
   }

   @Override
   public SensorTracker get() {
      return provide(this.module, (SensorManager)this.sensorManagerProvider.get(),
              (EventDownsampling)this.sensorPolicyProvider.get(),
              (EventProcessor)this.listenerProvider.get(), (Stopwatch)this.eventBusProvider.get());
   }
}
