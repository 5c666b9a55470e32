package app.provider;

import android.hardware.SensorManager;

import processing.EventProcessor;
import sampling.EventDownsampling;
import sensors.SensorTracker;
import timing.Stopwatch;

/**
 * Supplies a SensorTracker from SensingModule. The provider fields have role-style names, but the
 * casts in get() decide what each must yield.
 */
public final class SensorSourceFactory implements t8.a_2 {
   private final SensingModule module;
   private final t8.a_2 sensorManagerProvider;
   private final t8.a_2 sensorPolicyProvider;
   private final t8.a_2 listenerProvider;
   private final t8.a_2 eventBusProvider;

   /**
    * sensorPolicyProvider must yield EventDownsampling, listenerProvider an EventProcessor, and
    * eventBusProvider a Stopwatch. A provider of another type passes construction and fails only
    * when get() casts it.
    */
   public SensorSourceFactory(SensingModule module, t8.a_2 sensorManagerProvider,
                              t8.a_2 sensorPolicyProvider,
                              t8.a_2 listenerProvider,
                              t8.a_2 eventBusProvider) {
      this.module = module;
      this.sensorManagerProvider = sensorManagerProvider;
      this.sensorPolicyProvider = sensorPolicyProvider;
      this.listenerProvider = listenerProvider;
      this.eventBusProvider = eventBusProvider;
   }

   public static SensorTracker provide(SensingModule module, SensorManager sensorManager,
                                       EventDownsampling sensorPolicy, EventProcessor listener,
                                       Stopwatch eventBus) {
      return (SensorTracker)z7.c_2.c(module.provideSensorTracker(sensorManager, sensorPolicy, listener, eventBus));
   }

   public static SensorSourceFactory create(SensingModule module, t8.a_2 sensorManagerProvider,
                                            t8.a_2 sensorPolicyProvider,
                                            t8.a_2 listenerProvider,
                                            t8.a_2 eventBusProvider) {
      return new SensorSourceFactory(module, sensorManagerProvider, sensorPolicyProvider, listenerProvider, eventBusProvider);
   }

   @Override
   public SensorTracker get() {
      return provide(this.module, (SensorManager)this.sensorManagerProvider.get(),
              (EventDownsampling)this.sensorPolicyProvider.get(),
              (EventProcessor)this.listenerProvider.get(), (Stopwatch)this.eventBusProvider.get());
   }
}
