/*
 * Wraps ApplicationModule.provideEventSink() as a Provider whose get() reaches the module again on
 * every call, through the static provide().
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import store.EventSink;

/**
 * Supplies an EventSink from ApplicationModule.provideEventSink(), with no other inputs.
 */
public final class EventSinkFactory implements Provider {
   private final ApplicationModule module;

   public EventSinkFactory(ApplicationModule module) {
      this.module = module;
   }

   public static EventSinkFactory create(ApplicationModule module) {
      return new EventSinkFactory(module);
   }

   public static EventSink provide(ApplicationModule module) {
      // checkNotNull throws NullPointerException on a null result. TrackerComponent does not wrap
      // this factory in single(), so every eventSink() lookup repeats this call.
      return Preconditions.checkNotNull(module.provideEventSink());
   }

   @Override
   public EventSink get() {
      return provide(this.module);
   }
}
