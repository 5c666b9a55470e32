package app.provider;

import android.app.Application;
import android.location.LocationManager;

/**
 * Supplies a LocationManager from SystemServiceModule. This class keeps no result, so every get()
 * goes back to the module.
 */
public final class LocationManagerFactory implements t8.a_2 {
   private final SystemServiceModule module;

   private final t8.a_2 applicationProvider;

   public LocationManagerFactory(SystemServiceModule module, t8.a_2 applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static LocationManager provide(SystemServiceModule module, Application application) {
      return (LocationManager)z7.c_2.c(module.provideLocationManager(application));
   }

   public static LocationManagerFactory create(SystemServiceModule module, t8.a_2 applicationProvider) {
      return new LocationManagerFactory(module, applicationProvider);
   }

   /**
    * The Application is read from applicationProvider on each call. A value of another type throws
    * ClassCastException here.
    */
   @Override
   public LocationManager get() {
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
