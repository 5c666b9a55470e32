/*
 * Provider that get() drives: it pulls a Stopwatch from stopwatchProvider and passes it through
 * the static provide to SensingModule.provideAccelerationProcessor, rejecting a null result.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import processing.AccelerationProcessor;
import timing.Stopwatch;

/**
 * Supplies an AccelerationProcessor from SensingModule. stopwatchProvider must yield a Stopwatch,
 * which is passed on as the processor's only input.
 */
public final class AccelerationProcessorFactory implements Provider {
   private final SensingModule module;

   private final Provider stopwatchProvider;

   public AccelerationProcessorFactory(SensingModule module, Provider stopwatchProvider) {
      this.module = module;
      this.stopwatchProvider = stopwatchProvider;
   }

   public static AccelerationProcessor provide(SensingModule module, Stopwatch stopwatch) {
      // checkNotNull throws NullPointerException when the module returns null.
      return Preconditions.checkNotNull(module.provideAccelerationProcessor(stopwatch));
   }

   public static AccelerationProcessorFactory create(SensingModule module, Provider stopwatchProvider) {
      return new AccelerationProcessorFactory(module, stopwatchProvider);
   }

   @Override
   public AccelerationProcessor get() {
      // Nothing is cached here; each get() asks the module again. A provider that yields anything
      // other than a Stopwatch throws ClassCastException.
      return provide(this.module, (Stopwatch)this.stopwatchProvider.get());
   }
}
