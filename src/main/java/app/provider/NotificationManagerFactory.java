/*
 * Supplies the NotificationManager for injection: get() resolves the Application, asks
 * SystemServiceModule for the manager and throws if it comes back null. The static provide can be
 * called directly with an Application, bypassing the provider.
 */
package app.provider;

import dagger.internal.Preconditions;
import javax.inject.Provider;

import android.app.Application;
import android.app.NotificationManager;

public final class NotificationManagerFactory implements Provider {
   private final SystemServiceModule module;

   private final Provider applicationProvider;

   public NotificationManagerFactory(SystemServiceModule module, Provider applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static NotificationManager provide(SystemServiceModule module, Application application) {
      return Preconditions.checkNotNull(module.provideNotificationManager(application));
   }

   public static NotificationManagerFactory create(SystemServiceModule module, Provider applicationProvider) {
      return new NotificationManagerFactory(module, applicationProvider);
   }

   @Override
   public NotificationManager get() {
      // A provider returning a non-Application object fails at this cast.
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
