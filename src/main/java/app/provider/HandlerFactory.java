package app.provider;

import events.EventConverter;

/**
 * Supplies an EventConverter. The value comes from ApplicationModule.provideAnalyticsSink() and is
 * cast to EventConverter.
 */
public final class HandlerFactory implements t8.a_2 {
   private final ApplicationModule module;

   public HandlerFactory(ApplicationModule module) {
      this.module = module;
   }

   public static HandlerFactory create(ApplicationModule module) {
      return new HandlerFactory(module);
   }

   public static EventConverter provide(ApplicationModule module) {
      return (EventConverter)z7.c_2.c(module.provideAnalyticsSink());
   }

   @Override
   public EventConverter get() {
      return provide(this.module);
   }
}
