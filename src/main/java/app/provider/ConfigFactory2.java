package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import processing.AccelerationProcessor;
import timing.Stopwatch;

/**
 * Supplies an AccelerationProcessor from SensingModule. networkProvider must yield a Stopwatch,
 * which is passed on as the processor's only input.
 */
public final class ConfigFactory2 implements Provider {
   private final SensingModule module;

   private final Provider networkProvider;

   public ConfigFactory2(SensingModule module, Provider networkProvider) {
      this.module = module;
      this.networkProvider = networkProvider;
   }

   public static AccelerationProcessor provide(SensingModule module, Stopwatch stopwatch) {
      return (AccelerationProcessor)Preconditions.checkNotNull(module.provideAccelerationProcessor(stopwatch));
   }

   public static ConfigFactory2 create(SensingModule module, Provider networkProvider) {
      return new ConfigFactory2(module, networkProvider);
   }

   @Override
   public AccelerationProcessor get() {
      return provide(this.module, (Stopwatch)this.networkProvider.get());
   }
}
