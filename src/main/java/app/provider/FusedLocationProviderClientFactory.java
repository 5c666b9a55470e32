package app.provider;

import android.app.Application;

import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * Supplies a FusedLocationProviderClient from SensingModule. The static provide lets callers pass
 * the module and Application directly, without a factory instance.
 */
public final class FusedLocationProviderClientFactory implements t8.a_2 {
   private final SensingModule module;

   private final t8.a_2 applicationProvider;

   public FusedLocationProviderClientFactory(SensingModule module, t8.a_2 applicationProvider) {
      this.module = module;
      this.applicationProvider = applicationProvider;
   }

   public static FusedLocationProviderClient provide(SensingModule module, Application application) {
      return (FusedLocationProviderClient)z7.c_2.c(module.provideFusedLocationClient(application));
   }

   public static FusedLocationProviderClientFactory create(SensingModule module, t8.a_2 applicationProvider) {
      return new FusedLocationProviderClientFactory(module, applicationProvider);
   }

   /**
    * The Application comes from applicationProvider on each call, and a wrong type fails this
    * cast.
    */
   @Override
   public FusedLocationProviderClient get() {
      return provide(this.module, (Application)this.applicationProvider.get());
   }
}
