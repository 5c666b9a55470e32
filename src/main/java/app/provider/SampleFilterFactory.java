/*
 * Wraps SensingModule.provideSampleFilter() as a Provider. get() calls the module through the
 * static provide() every time and keeps no instance.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import filter.SampleFilter;

/**
 * Supplies a SampleFilter from SensingModule.provideSampleFilter(). No other inputs are needed, so
 * get() relies on the module alone.
 */
public final class SampleFilterFactory implements Provider {
   private final SensingModule module;

   public SampleFilterFactory(SensingModule module) {
      this.module = module;
   }

   public static SampleFilterFactory create(SensingModule module) {
      return new SampleFilterFactory(module);
   }

   public static SampleFilter provide(SensingModule module) {
      // checkNotNull turns a null module result into a NullPointerException at this point.
      return Preconditions.checkNotNull(module.provideSampleFilter());
   }

   @Override
   public SampleFilter get() {
      return provide(this.module);
   }
}
