/*
 * Adapts ApplicationModule.provideEventConverter() to a Provider. get() goes through the static
 * provide() and returns whatever the module builds, and nothing is stored between calls.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import events.EventConverter;

/**
 * Supplies an EventConverter from ApplicationModule.provideEventConverter(), with no other inputs.
 */
public final class EventConverterFactory implements Provider {
   private final ApplicationModule module;

   public EventConverterFactory(ApplicationModule module) {
      this.module = module;
   }

   public static EventConverterFactory create(ApplicationModule module) {
      return new EventConverterFactory(module);
   }

   public static EventConverter provide(ApplicationModule module) {
      // A null from the module fails here with NullPointerException from checkNotNull instead of
      // reaching callers.
      return Preconditions.checkNotNull(module.provideEventConverter());
   }

   @Override
   public EventConverter get() {
      return provide(this.module);
   }
}
