package app.provider;

import motion.AccelerationProcessor;
import timing.Stopwatch;

/**
 * Supplies an AccelerationProcessor from SensingModule. networkProvider must yield a Stopwatch,
 * which is passed on as the processor's only input.
 */
public final class ConfigFactory2 implements t8.a_2 {
   private final SensingModule module;

   private final t8.a_2 networkProvider;

   public ConfigFactory2(SensingModule module, t8.a_2 networkProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
   }

   public static AccelerationProcessor provide(SensingModule module, Stopwatch stopwatch) {
      return (AccelerationProcessor)z7.c_2.c(module.provideAccelerationProcessor(stopwatch));
   }

   public static ConfigFactory2 create(SensingModule module, t8.a_2 networkProvider) {
      return new ConfigFactory2(module, networkProvider);
   }

   @Override
   public AccelerationProcessor get() {
      return provide(this.module, (Stopwatch)this.networkProvider.get());
   }
}
