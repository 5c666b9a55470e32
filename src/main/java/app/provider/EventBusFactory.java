/*
 * Adapts ApplicationModule.provideEventBus() to the Provider interface. get() delegates to the
 * static provide(), so both paths share one null check, and any caching is left to the caller.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

/**
 * Supplies the EventBus from ApplicationModule.provideEventBus(). It takes no providers, so get()
 * depends on the module alone.
 */
public final class EventBusFactory implements Provider {
   private final ApplicationModule module;

   public EventBusFactory(ApplicationModule module) {
      this.module = module;
   }

   public static EventBusFactory create(ApplicationModule module) {
      return new EventBusFactory(module);
   }

   public static EventBus provide(ApplicationModule module) {
      // checkNotNull throws NullPointerException if the module returns null, so a missing bus
      // fails here rather than at first use.
      return Preconditions.checkNotNull(module.provideEventBus());
   }

   @Override
   public EventBus get() {
      return provide(this.module);
   }
}
