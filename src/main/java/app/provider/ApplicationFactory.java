package app.provider;

import android.app.Application;

/**
 * This takes no providers. Each get() only asks ApplicationModule for its Application.
 */
public final class ApplicationFactory implements t8.a_2 {
   private final ApplicationModule module;

   public ApplicationFactory(ApplicationModule module) {
      this.module = module;
   }

   public static Application provide(ApplicationModule module) {
      return (Application)z7.c_2.c(module.getApplication());
   }

   public static ApplicationFactory create(ApplicationModule module) {
      return new ApplicationFactory(module);
   }

   @Override
   public Application get() {
      return provide(this.module);
   }
}
