package app.provider;

import android.app.Application;

import com.google.android.gms.location.GeofencingClient;

/**
 * Supplies a GeofencingClient from SensingModule, built from the Application read at each get().
 */
public final class GeofencingClientFactory implements t8.a_2 {
   private final SensingModule module;

   private final t8.a_2 applicationProvider;

   public GeofencingClientFactory(SensingModule module, t8.a_2 applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static GeofencingClient provide(SensingModule module, Application application) {
      return (GeofencingClient)z7.c_2.c(module.provideGeofencingClient(application));
   }

   public static GeofencingClientFactory create(SensingModule module, t8.a_2 applicationProvider) {
      return new GeofencingClientFactory(module, applicationProvider);
   }

   /**
    * applicationProvider must yield an Application, or this cast throws ClassCastException.
    */
   @Override
   public GeofencingClient get() {
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
