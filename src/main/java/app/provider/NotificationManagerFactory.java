package app.provider;

import android.app.Application;
import android.app.NotificationManager;

/**
 * Supplies a NotificationManager from SystemServiceModule. Nothing is stored between calls, so
 * each get() asks the module again.
 */
public final class NotificationManagerFactory implements t8.a_2 {
   private final SystemServiceModule module;

   private final t8.a_2 applicationProvider;

   public NotificationManagerFactory(SystemServiceModule module, t8.a_2 applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static NotificationManager provide(SystemServiceModule module, Application application) {
      return (NotificationManager)z7.c_2.c(module.provideNotificationManager(application));
   }

   public static NotificationManagerFactory create(SystemServiceModule module, t8.a_2 applicationProvider) {
      return new NotificationManagerFactory(module, applicationProvider);
   }

   /**
    * The Application is fetched fresh from applicationProvider every time.
    */
   @Override
   public NotificationManager get() {
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
