package app.provider;

import support.JsonFactory;

/**
 * Supplies a JsonFactory from ApplicationModule.provideJsonFactory(). It takes no providers, so
 * get() depends on the module alone.
 */
public final class DispatcherFactory implements t8.a_2 {
   private final ApplicationModule module;

   public DispatcherFactory(ApplicationModule module) {
      this.module = module;
   }

   public static DispatcherFactory create(ApplicationModule module) {
      return new DispatcherFactory(module);
   }

   public static JsonFactory provide(ApplicationModule module) {
      return (JsonFactory)z7.c_2.c(module.provideJsonFactory());
   }

   @Override
   public JsonFactory get() {
      return provide(this.module);
   }
}
