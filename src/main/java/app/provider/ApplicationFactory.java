/*
 * Exposes the Application held by ApplicationModule through a Provider and checks it is not null
 * on every get(). Nothing is stored here, so the module stays the single source.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;

public final class ApplicationFactory implements Provider {
   private final ApplicationModule module;

   public ApplicationFactory(ApplicationModule module) {
      this.module = module;
   }

   public static Application provide(ApplicationModule module) {
      return Preconditions.checkNotNull(module.getApplication());
   }

   public static ApplicationFactory create(ApplicationModule module) {
      return new ApplicationFactory(module);
   }

   @Override
   public Application get() {
      return provide(this.module);
   }
}
