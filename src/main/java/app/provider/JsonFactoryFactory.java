/*
 * Turns ApplicationModule.provideJsonFactory() into a Provider. get() and the static provide()
 * follow the same path, so injected lookups and direct lookups both get the null check.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import support.JsonFactory;

/**
 * Supplies a JsonFactory from ApplicationModule.provideJsonFactory(). It takes no providers, so
 * get() depends on the module alone.
 */
public final class JsonFactoryFactory implements Provider {
   private final ApplicationModule module;

   public JsonFactoryFactory(ApplicationModule module) {
      this.module = module;
   }

   public static JsonFactoryFactory create(ApplicationModule module) {
      return new JsonFactoryFactory(module);
   }

   public static JsonFactory provide(ApplicationModule module) {
      // checkNotNull raises NullPointerException on a null result. Nothing is stored, so every
      // call reaches the module.
      return Preconditions.checkNotNull(module.provideJsonFactory());
   }

   @Override
   public JsonFactory get() {
      return provide(this.module);
   }
}
