package app.provider;

import output.EventSink;

/**
 * Supplies an EventSink from ApplicationModule.provideEventSink(), with no other inputs.
 */
public final class ComponentFactory implements t8.a_2 {
   private final ApplicationModule module;

   public ComponentFactory(ApplicationModule module) {
      this.module = module;
   }

   public static ComponentFactory create(ApplicationModule module) {
      return new ComponentFactory(module);
   }

   public static EventSink provide(ApplicationModule module) {
      return (EventSink)z7.c_2.c(module.provideEventSink());
   }

   @Override
   public EventSink get() {
      return provide(this.module);
   }
}
