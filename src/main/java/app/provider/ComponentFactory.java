package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import store.EventSink;

/**
 * Supplies an EventSink from ApplicationModule.provideEventSink(), with no other inputs.
 */
public final class ComponentFactory implements Provider {
   private final ApplicationModule module;

   public ComponentFactory(ApplicationModule module) {
      this.module = module;
   }

   public static ComponentFactory create(ApplicationModule module) {
      return new ComponentFactory(module);
   }

   public static EventSink provide(ApplicationModule module) {
      return (EventSink)Preconditions.checkNotNull(module.provideEventSink());
   }

   @Override
   public EventSink get() {
      return provide(this.module);
   }
}
