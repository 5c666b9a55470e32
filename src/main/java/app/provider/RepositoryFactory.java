package app.provider;

import bus.EventBus;

/**
 * Supplies the EventBus from ApplicationModule.provideEventBus(). It takes no providers, so get()
 * depends on the module alone.
 */
public final class RepositoryFactory implements t8.a_2 {
   private final ApplicationModule module;

   public RepositoryFactory(ApplicationModule module) {
      this.module = module;
   }

   public static RepositoryFactory create(ApplicationModule module) {
      return new RepositoryFactory(module);
   }

   public static EventBus provide(ApplicationModule module) {
      return (EventBus)z7.c_2.c(module.provideEventBus());
   }

   @Override
   public EventBus get() {
      return provide(this.module);
   }
}
